/*
 * Reads one custom field definition from its row by id into an object that cannot change
 * afterwards. Both getInstance variants use the same load and differ only in failure: one wraps
 * SQLException in CacheException, which is unchecked because it is not declared, while the other
 * passes the SQLException on to the caller.
 */
package se.c2.business.customfield;

import java.io.Serializable;
import java.sql.SQLException;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.cache.CacheException;

/**
 * A custom (metadata) field definition, a row of table CustomField.
 */
public class CustomField implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String type;
	private final boolean mandatory;

	/**
	 * Private, so load is the only way to create an instance.
	 */
	private CustomField(int id, String type, boolean mandatory) {
		this.id = id;
		this.type = type;
		this.mandatory = mandatory;
	}

	/** The field in the given language; a field that cannot be read throws CacheException. */
	public static CustomField getInstance(Integer id, String language) {
		try {
			return load(id);
		} catch (SQLException e) {
			throw new CacheException("Custom field " + id + " is not available", e);
		}
	}

	public static CustomField getInstance(Integer id) throws SQLException {
		return load(id);
	}

	private static CustomField load(Integer id) throws SQLException {
		StatementBundle query = new StatementBundle("SELECT type, mandatory FROM CustomField WHERE customFieldId=?");
		query.addValue(id);
		RowSet row = AirportContext.context().getBroker().executeRetrieveQuery(query);
		// An id with no row throws SQLException here, so neither getInstance variant ever returns
		// null.
		if (row.isEmpty()) {
			throw new SQLException("Unknown custom field " + id);
		}
		// Boolean.TRUE.equals reads a null or non-Boolean mandatory value as false, while the type
		// column must hold text for the cast to succeed.
		return new CustomField(id, (String) row.getElement("type"), Boolean.TRUE.equals(row.getElement("mandatory")));
	}

	public int getId() {
		return id;
	}

	/** The kind of value: "Text", "Date", "Number", ... */
	public String getType() {
		return type;
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
