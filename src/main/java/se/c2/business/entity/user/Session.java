package se.c2.business.entity.user;

import se.c2.business.selection.SelectionResultSet;

/**
 * The session of the user logged in on this thread, with the user's active selection.
 */
public class Session {
	private static final ThreadLocal<Session> CURRENT = new ThreadLocal<>();

	private final User user;
	private final SelectionResultSet activeSelection = new SelectionResultSet();

	private Session(User user) {
		this.user = user;
	}

	/** Logs the user in on this thread and returns the new session. */
	public static Session login(User user) {
		Session session = new Session(user);
		CURRENT.set(session);
		return session;
	}

	public static Session getSession() {
		return CURRENT.get();
	}

	public User getUser() {
		return user;
	}

	public String getLogin() {
		return user.getLogin();
	}

	public SelectionResultSet getActiveSelection() {
		return activeSelection;
	}
}
