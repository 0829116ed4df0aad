package se.c2.business.entity.user;

import java.io.IOException;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.InvalidUserNameException;
import se.c2.exceptions.user.UserException;

/**
 * Finds, creates and stores users.
 */
public class UserManager {
	private static final Logger logger = LoggerFactory.getLogger(UserManager.class);

	/** The user with this login, else the first with this name; null when there is none. */
	public User getUser(String loginOrName) {
		for (String column : new String[] { "login", "name" }) {
			StatementBundle query = new StatementBundle("SELECT TOP 1 * FROM [User] WHERE " + column + "=? ORDER BY login");
			query.addValue(loginOrName);
			RowSet row = AirportContext.context().getBroker().executeRetrieveQuery(query);
			if (!row.isEmpty()) {
				return new User(row);
			}
		}
		return null;
	}

	/** Fills the collection with the logins of all users but guests. */
	public void loadValues(UserCollection users, String lang) {
		try {
			AirportContext.context().getBroker().retrieveObject(users, null);
		} catch (SQLException e) {
			logger.error("Failed loading users.", e);
		}
	}

	/** A new, not yet stored user; the login must be free and without blanks. */
	public User createUser(String login) throws InvalidUserNameException, UserException {
		if (login == null || login.isEmpty() || !login.trim().equals(login) || login.contains(" ")) {
			throw new InvalidUserNameException("invalidUserName: " + login);
		}
		if (getUser(login) != null) {
			throw new UserException("userAlreadyExists: " + login);
		}
		return new User(login);
	}

	/** Inserts the user, or replaces the stored row of that login. */
	public void storeUser(User user) throws UserException {
		StatementBundle stmt = user.delete();
		stmt.merge(user.save());
		try {
			AirportContext.context().getBroker().executeQuery(stmt);
		} catch (IOException e) {
			throw new UserException("userNotStored: " + e.getMessage());
		}
	}
}
