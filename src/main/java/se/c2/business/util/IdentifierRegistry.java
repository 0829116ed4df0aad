package se.c2.business.util;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Named counters in table IdentifierRegistry(rootKey, nextId).
 */
public final class IdentifierRegistry {
	private IdentifierRegistry() {
	}

	/** Returns the counter's next id and moves the counter on. */
	public static synchronized int getNextIdentificator(String rootKey) {
		StatementBundle stmt = new StatementBundle("SELECT nextId FROM IdentifierRegistry WHERE rootKey=?; UPDATE IdentifierRegistry SET nextId=nextId+1 WHERE rootKey=?");
		stmt.addValue(rootKey);
		stmt.addValue(rootKey);
		RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(stmt);
		if (rows.isEmpty()) {
			throw new IllegalStateException("Unknown identifier root " + rootKey);
		}
		return (Integer) rows.getElement("nextId");
	}
}
