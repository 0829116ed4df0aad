package se.c2.exceptions.user;

/** A role error, by message key ("roleNotExist", "roleAlreadyExists"). */
public class RoleException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RoleException(String messageKey) {
		super(messageKey);
	}

	public RoleException(String messageKey, Throwable cause) {
		super(messageKey, cause);
	}
}
