package se.c2.exceptions.user;

/** A login that cannot be used for a new user. */
public class InvalidUserNameException extends UserException {
	private static final long serialVersionUID = 1L;

	public InvalidUserNameException(String message) {
		super(message);
	}
}
