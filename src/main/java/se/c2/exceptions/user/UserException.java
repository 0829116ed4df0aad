/*
 * Checked base exception for user-management errors that carries only a message.
 */
package se.c2.exceptions.user;

/** A user-management error. */
public class UserException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserException(String message) {
		super(message);
	}
}
