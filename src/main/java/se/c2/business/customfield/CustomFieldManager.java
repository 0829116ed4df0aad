/*
 * Links a role, named by text, to an operation and a collection with one INSERT ... SELECT. A role
 * name that matches no row in Roles inserts nothing and raises no error. A name held by several
 * roles inserts one row for each of them. A broker IOException is rethrown as SQLException, with
 * the original kept as its cause.
 */
package se.c2.business.customfield;

import java.io.IOException;
import java.sql.SQLException;

import se.c2.AirportContext;
import se.c2.data.access.StatementBundle;

public final class CustomFieldManager {
	private CustomFieldManager() {
	}

	/** Links an operation and a custom field collection to the role (table RolePermissions). */
	public static void saveRelation(int operationId, int collectionId, String roleName) throws SQLException {
		StatementBundle stmt = new StatementBundle("INSERT INTO RolePermissions (roleId,operationId,collectionId) SELECT roleId,?,? FROM Roles WHERE name=?");
		stmt.addValue(operationId);
		stmt.addValue(collectionId);
		stmt.addValue(roleName);
		try {
			AirportContext.context().getBroker().executeQuery(stmt);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}
}
