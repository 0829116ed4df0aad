/*
 * Static lookup from an action name to its operation id in the Actions table.
 */
package se.c2.business.permissions;

import java.sql.SQLException;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

public final class PermissionsFacade {
	/**
	 * Private so the class is used only through its static method.
	 */
	private PermissionsFacade() {
	}

	/** The operation id of a catalogued action name; an unknown name is refused. */
	public static int mapActionToOperationId(String actionName) throws SQLException {
		StatementBundle query = new StatementBundle("SELECT actionId FROM Actions WHERE actionName=?");
		query.addValue(actionName);
		RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
		if (rows.isEmpty()) {
			throw new SQLException("Unknown action " + actionName);
		}
		// Reads the first row; further rows for a repeated name are ignored, and a null actionId
		// fails on unboxing.
		return (Integer) rows.getElement("actionId");
	}
}
