/*
 * Role exception for database failures; it stays unchecked like RoleException, and the second
 * constructor keeps the SQLException as its cause.
 */
package se.c2.exceptions.user;

import java.sql.SQLException;

/** A database failure in a role operation. */
public class FatalRoleException extends RoleException {
	private static final long serialVersionUID = 1L;

	public FatalRoleException(String messageKey) {
		super(messageKey);
	}

	public FatalRoleException(String messageKey, SQLException cause) {
		super(messageKey, cause);
	}
}
