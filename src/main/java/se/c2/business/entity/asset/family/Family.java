package se.c2.business.entity.asset.family;

import java.io.Serializable;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/** An asset's family ("PICTURE", "DOCUMENT", ...), a row of table Family. */
public class Family implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int familyId;
	private String name;

	public Family(int familyId) {
		this.familyId = familyId;
	}

	/** The family's name, read on first use; null for an unknown family. */
	public String getName() {
		if (name == null) {
			StatementBundle query = new StatementBundle("SELECT name FROM Family WHERE familyId=?");
			query.addValue(familyId);
			RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
			name = (String) rows.getElement("name");
		}
		return name;
	}
}
