/*
 * Maps one account to table [User]. UserManager.getUser builds it from a row through the
 * package-private constructor, and createUser builds it from a bare login. save and delete only
 * build statement bundles; UserManager.storeUser merges delete before save, so storing replaces
 * the row with the same login. getDefaultRole resolves the stored role id through RoleManager.
 */
package se.c2.business.entity.user;

import java.io.Serializable;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.customfield.DomainElement;
import se.c2.business.entity.user.role.Role;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A user account, a row of table [User]. roleId names the user's RoleCollection.
 */
public class User implements DomainElement, Serializable {
	private static final long serialVersionUID = 1L;

	private final String login;
	private String passwd;
	private String name;
	private String company;
	private String email;
	/**
	 * Kept as text; getDefaultRole parses it with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private String roleId;

	public User(String login) {
		this.login = login;
	}

	/**
	 * Each column must hold text or null, or its String cast throws ClassCastException.
	 */
	User(RowSet row) {
		this((String) row.getElement("login"));
		passwd = (String) row.getElement("passwd");
		name = (String) row.getElement("name");
		company = (String) row.getElement("company");
		email = (String) row.getElement("email");
		roleId = (String) row.getElement("roleId");
	}

	/** The user of the current session. */
	public static User getCurrentUser() {
		// On a thread where Session.login has not run, getSession returns null and this line
		// throws NullPointerException.
		return Session.getSession().getUser();
	}

	public String getLogin() {
		return login;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public String getEmail() {
		return email;
	}

	public String getEncriptedPassword() {
		return passwd;
	}

	/** The first role of the user's role collection, or null when it holds none. */
	public Role getDefaultRole() {
		if (roleId == null) {
			return null;
		}
		// Example: a roleId of "3" loads role collection 3, and its first role is returned.
		List<Role> roles = AirportContext.context().getRoleManager().getRoleCollection(Integer.parseInt(roleId)).getRoles();
		return roles.isEmpty() ? null : roles.get(0);
	}

	public StatementBundle save() {
		// The brackets quote the table name because USER is a reserved word in SQL; the values are
		// added in the order of the column list.
		StatementBundle stmt = new StatementBundle("INSERT INTO [User] (login,passwd,name,company,email,roleId) VALUES (?,?,?,?,?,?);");
		stmt.addValue(login);
		stmt.addValue(passwd);
		stmt.addValue(name);
		stmt.addValue(company);
		stmt.addValue(email);
		stmt.addValue(roleId);
		return stmt;
	}

	public StatementBundle delete() {
		// Matches on login only, which is what lets storeUser replace a stored user by deleting
		// before inserting.
		StatementBundle stmt = new StatementBundle("DELETE FROM [User] WHERE login=?;");
		stmt.addValue(login);
		return stmt;
	}
}
