/*
 * Represents a set of users by their login strings, serving both as a persistent collection that
 * builds SQL for the User table and as a source of user domain values for custom fields. The login
 * list is the stored state. User objects are fetched through the user manager on demand, and the
 * resolved list is kept in a LazyCache that the mutating methods invalidate. The parameterised
 * retrieve assembles a query from separate select, from, where, union and order-by bundles driven
 * by keys in the parameter map, optionally wrapped in TOP-based paging. setRowSet then fills the
 * login list from the retrieve result.
 */
package se.c2.business.entity.user;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.DomainElement;
import se.c2.business.customfield.DomainValues;
import se.c2.business.util.Encryption;
import se.c2.data.access.PersistentCollection;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.InvalidUserNameException;
import se.c2.exceptions.user.UserException;
import se.c2.util.cache.LazyCache;
import se.c2.util.resources.RM;

public class UserCollection implements PersistentCollection<User>,
		DomainValues, Iterable<User>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory
			.getLogger(UserCollection.class);

	public static final String FROM_TAG = "from";

	public static final String TO_TAG = "to";

	/**
	 * Default TOP bound in paged retrieval when only FROM_TAG is supplied.
	 */
	public static final Integer MAX_AMOUNT_USER = Integer.MAX_VALUE;

	public static final String NOT_EXTERNAL_ROLE_KEY = "notExternal";

	public static final String ROLE_SET = "roleSet";

	public static final String BY_PARAMETER = "parameter";

	public static final String VALUE_PARAMETER = "value";

	public static final String ACCESSROLES = "ACCESSROLES";

	/**
	 * Logins in insertion order. addUser and setRowSet skip repeats, but getInstance copies its
	 * codes as given.
	 */
	private final List<String> usersLogin;

	private Integer customFieldId;
	/**
	 * Resolves logins to User objects only when first asked and keeps the result until invalidate
	 * is called. Logins whose lookup returns null are left out, so this list can be shorter than
	 * size().
	 */
	private final LazyCache<List<User>> users = new LazyCache<List<User>>(
			new Supplier<List<User>>() {
				@Override
				public List<User> get() {
					return getUsers(usersLogin);
				}
			});

	public UserCollection() {
		this.usersLogin = new ArrayList<>();
	}

	/**
	 * Served from the cache, so repeated calls reuse one resolved list until the login list
	 * changes.
	 */
	public List<User> getUsers() {
		return users.get();

	}

	/**
	 * Not cached: every call resolves all logins again and drops users whose email contains either
	 * of two fixed domain fragments.
	 */
	public List<User> getUsersC2Filterd() {
		return getUsersC2Filtered(this.usersLogin);
	}

	@Override
	public Enumeration<DomainElement> elements() {
		// Resolves the logins afresh on each call instead of using the cached user list.
		List<DomainElement> elements = getUserDomainElements(usersLogin);
		return (elements == null ? null : Collections.enumeration(elements));
	}

	@Override
	public List<DomainElement> getElements() {
		return MoreObjects.firstNonNull(getUserDomainElements(usersLogin),
				Collections.<DomainElement>emptyList());
	}

	public boolean isEmpty() {
		return usersLogin.isEmpty();
	}

	/**
	 * Package-private. A login already present is not added twice, and the cache is invalidated
	 * either way.
	 */
	void addUser(User usr) {
		if (!usersLogin.contains(usr.getLogin())) {
			usersLogin.add(usr.getLogin());
		}
		users.invalidate();
	}

	private void removeUser(User usr) {
		if (usersLogin.contains(usr.getLogin())) {
			// List.remove(Object) drops only the first matching login, which suffices because
			// addUser keeps logins unique.
			usersLogin.remove(usr.getLogin());
		}
		users.invalidate();
	}

	public boolean containsUser(String login) {
		if (usersLogin != null)
			return usersLogin.contains(login);
		return false;
	}

	@Override
	public Integer getCustomFieldId() {
		return this.customFieldId;
	}

	@Override
	public void setCustomFieldId(Integer cfId) {
		this.customFieldId = cfId;
	}

	/**
	 * The filter map is ignored, and both overloads hand this collection to the user manager to
	 * fill.
	 */
	@Override
	public void loadValues(String lang, Map filterCriteria) {
		loadValues(lang);
	}

	@Override
	public void loadValues(String lang) {
		AirportContext.context().getUserManager().loadValues(this, lang);
	}

	@Override
	public void setValue(String login) {
		// Replaces the whole content with at most one user. An unknown login leaves the collection
		// empty and is only logged.
		usersLogin.clear();
		users.invalidate();
		User usr = AirportContext.context().getUserManager().getUser(login);
		if (usr != null) {
			addUser(usr);
		} else {
			logger.error("tried to add user " + login
					+ " to a UserCollection, but the user does not exist");
		}
	}

	@Override
	public void setValues(List<String> values) {
		// Replaces the content with the known users among values, in input order. Unknown logins
		// are logged and skipped, and repeats are dropped by addUser.
		usersLogin.clear();
		users.invalidate();
		for (String login : values) {
			User usr = AirportContext.context().getUserManager().getUser(login);
			if (usr != null) {
				addUser(usr);
			} else {
				logger.error("tried to add user " + login
						+ " to a UserCollection, but the user does not exist");
			}
		}
	}

	@Override
	public DomainElement getElementFromCode(String login, String lang) {
		return AirportContext.context().getUserManager()
				.getUser(login);
	}

	@Override
	public List<DomainElement> getElementsFromCodes(List<String> loginSet,
			String lang) {
		return getUserDomainElements(loginSet);
	}

	/**
	 * Builds a separate collection from raw codes without checking them against the user manager.
	 * Unknown logins drop out only when the users are resolved later.
	 */
	@Override
	public DomainValues getInstance(int customFieldId, List<String> codes,
			String lang) {
		UserCollection usersColl = new UserCollection();
		usersColl.usersLogin.clear();
		usersColl.usersLogin.addAll(codes);
		usersColl.customFieldId = customFieldId;
		return usersColl;
	}

	private List<User> getUsers(List<String> loginSet) {
		List<User> cached = new ArrayList<>(loginSet.size());
		for (String login : loginSet) {
			User temp = AirportContext.context().getUserManager().getUser(login);
			if (temp!=null)
				cached.add(temp);
		}
		return cached;
	}

	private List<DomainElement> getUserDomainElements(List<String> loginSet) {
		List<DomainElement> cached = new ArrayList<>(loginSet.size());
		for (String login : loginSet) {
			User temp = AirportContext.context().getUserManager().getUser(login);
			if (temp!=null)
				cached.add(temp);
		}
		return cached;
	}
	
	private List<User> getUsersC2Filtered(List<String> loginSet) {
		List<User> cached = new ArrayList<>(loginSet.size());
		for (String login : loginSet) {
			User user = AirportContext.context().getUserManager().getUser(login);
			if (user != null) {
				if (!user.getEmail().contains("@vendor-one.example") && !user.getEmail().contains("@vendor-two.example"))
					cached.add(user);
			}
		}
		return cached;
	}

	@Override
	public int size() {
		return this.usersLogin.size();
	}

	/**
	 * Creates and stores a new user with the given name before adding its login. On
	 * InvalidUserNameException or UserException the error is logged and nothing is added.
	 */
	@Override
	public void addValue(String login, String userName, String lang) {
		try {
			User usr = AirportContext.context().getUserManager()
					.createUser(login);
			usr.setName(userName);
			AirportContext.context().getUserManager().storeUser(usr);
			addUser(usr);
		} catch (InvalidUserNameException invalidUserName) {
			logger.error("addValue(" + login + ")" + invalidUserName);
		} catch (UserException userException) {
			logger.error("addValue(" + login + ")" + userException);
		}
	}

	@Override
	public StatementBundle save() {
		StatementBundle statements = new StatementBundle();
		// Iterates the cached resolved users, so logins without a matching user contribute no
		// statements.
		for (User user : this) {
			statements.merge(user.save());
		}
		return statements;
	}

	@Override
	public StatementBundle retrieve() {
		/* Getting the sql to ask for the elements */
		StatementBundle stmt = new StatementBundle();
		// Ignores this collection's contents and selects every user whose roleId is not GUEST,
		// ordered by login.
		stmt.appendSql("SELECT * FROM [User] WHERE roleId!='GUEST' ORDER BY login");
		return stmt;
	}

	@Override
	public StatementBundle delete() {
		StatementBundle statements = new StatementBundle();
		for (User user : this) {
			statements.merge(user.delete());
		}
		return statements;
	}

	/**
	 * Acts only when the PASS_MIGRATION entry equals the string "PASS_MIGRATION". Then one UPDATE
	 * per resolved user rewrites passwd with Encryption.cipher applied to getEncriptedPassword;
	 * otherwise an empty bundle is returned.
	 */
	@Override
	public StatementBundle update(Map parameters) {
		StatementBundle stmt = new StatementBundle();	
		Object pwMigration = parameters.get("PASS_MIGRATION");

		if ("PASS_MIGRATION".equals(pwMigration)) {
			for (Enumeration<DomainElement> userElements = this
					.elements(); userElements.hasMoreElements();) {
				User u = (User) userElements.nextElement();
				stmt.appendSql("UPDATE [User] SET passwd = ? WHERE login = ? ; ");
				stmt.addValue(Encryption.cipher(u.getEncriptedPassword()));
				stmt.addValue(u.getLogin());
			}

		}
		return stmt;
	}

	@Override
	public void setRowSet(RowSet userRow) {
		// Adds to the existing logins rather than replacing them. Rows with a null login and
		// repeats are skipped, and the cache is invalidated even when nothing was added.
		if ((userRow != null) && (!userRow.isEmpty())) {
			while (userRow.hasNext()) {
				String usrLogin = (String) userRow.getElement("login");

				if (usrLogin != null) {
					if (!containsUser(usrLogin)) {
						usersLogin.add(usrLogin);
					}
				}
				userRow.next();
			}
		}
		users.invalidate();
	}

	/**
	 * The query is built as separate bundles and merged at the end in select, from, where, union,
	 * order-by order. primeraVez counts the conditions already written so each later one knows
	 * whether to prefix AND. The TOPTEN and PASS_MIGRATION returns discard everything built before
	 * them.
	 */
	@Override
	public StatementBundle retrieve(Map parameters) {
		
		StatementBundle select = new StatementBundle();
		select.appendSql("SELECT");
		
		StatementBundle from = new StatementBundle();
		from.appendSql(" FROM [User] U");
		
		StatementBundle where = new StatementBundle();
		// The where bundle starts with only this text, so comparing against it later tells whether
		// any condition was added and the WHERE keyword can be left out.
		String EMPTY_WHERE = " WHERE ";
		where.appendSql(EMPTY_WHERE);
		String AND = " AND ";
		
		StatementBundle orderBy = new StatementBundle();
		orderBy.appendSql(" ORDER BY ");
		
		
		StatementBundle union = new StatementBundle();

		Object criteria = parameters.get("criteria");
		if (criteria != null) {
			// Ordering by role is not done in SQL, so the order-by bundle is replaced with an
			// empty one. Any other criteria value becomes the ORDER BY column, and with no
			// criteria the order is by name.
			if(criteria.equals("roleId") || criteria.equals("role")){
				logger.info("The query does not support order the user collection by role. It has to be done by java code");
				orderBy = new StatementBundle();
			}
			else
				orderBy.appendSql(criteria.toString());
		} else
			orderBy.appendSql("name");
		
		// Each role adds an OR alternative inside one parenthesised group, and RoleCollection is
		// joined once. For ["ADMIN","EDITOR"] the where text becomes "R.roleCollectionId =
		// U.roleId AND ( R.roleName = ? OR R.roleName = ? ) " with two bound values. An empty list
		// adds nothing.
		List<String> roles = (List<String>) parameters.get("roleId");
		
		int primeraVez = 0;
		if (roles != null) {			
			for (String role : roles) {
				// Los roles se concatenan con OR dentro de un paréntesis
				if (primeraVez == 0) {
					from.appendSql(" , RoleCollection R ");
					where.appendSql("R.roleCollectionId = U.roleId AND ( ");
				} else
					where.appendSql(" OR ");
				where.appendSql(" R.roleName = ? ");
				where.addValue(role);
				primeraVez++;
			}
                        // Cierra el paréntesis abierto por el primer rol
                        if (primeraVez > 0){
                            where.appendSql(" ) ");
                        }
		}

		// The roleSet key also needs RoleCollection, so R is joined here only when the role loop
		// added no condition. The value notExternal excludes the EXTERNAL and GUEST roles, and any
		// other value keeps only EXTERNAL.
		Object domainRolesObj = parameters.get(ROLE_SET);
		if(domainRolesObj != null){
			String domainRole = (String) domainRolesObj;
			if (primeraVez == 0){
				from.appendSql(" , RoleCollection R ");
				where.appendSql("R.roleCollectionId = U.roleId AND ");
			}
			else 
				where.appendSql(AND);
			
			if(domainRole.equals(NOT_EXTERNAL_ROLE_KEY)){
				where.appendSql(" R.roleName != ? ");
				where.addValue("EXTERNAL"); 
				
				where.appendSql(AND + " R.roleName != ? ");
				where.addValue("GUEST"); 
			}
			else{
				where.appendSql(" R.roleName = ? ");
				where.addValue("EXTERNAL"); 
			}

			primeraVez++;
		}
		
		Object loginObject = parameters.get("login");
		if (loginObject != null) {
			@SuppressWarnings("unchecked")
			List<String> loginSet = (List<String>) loginObject;
			// A non-empty login list becomes one parenthesised OR group. For ["a","b"] the loop
			// emits "login=? OR " once and the tail "login=? ) " closes it, binding "a" and then
			// "b".
			if ((loginSet != null) && (loginSet.size() >= 1)) {
				if (primeraVez > 0){
					where.appendSql(AND);
				}
				where.appendSql(" (");
				primeraVez++;
				for (int i = 0; i < loginSet.size() - 1; i++) {
					where.appendSql("login=? OR ");
					where.addValue(loginSet.get(i).toString());
				}
				where.appendSql("login=? ) ");
				where.addValue(loginSet.get(loginSet.size() - 1).toString());
			}
		}		
		
		Object publicationId = parameters.get("publicationId");
		// Adds an equality on publicationId, with AND in front when an earlier condition exists.
		if (publicationId != null) {
			if (primeraVez != 0)
				where.appendSql(AND);
			where.appendSql("publicationId=? ");
			where.addValue(publicationId);
			primeraVez++;
		}
		
		// Roles de acceso
		List<String> accessRoles = (List<String>) parameters.get(ACCESSROLES);
		logger.debug("UserCollection.retrieve: Access roles:" + accessRoles);
		// Skipped when the list is null, empty or starts with "noroles". On the first role it
		// joins R only if the from text lacks it, then opens an AND group of OR-ed role names.
		if ((accessRoles != null) && (!accessRoles.isEmpty()) && (!accessRoles.get(0).equals("noroles"))) {			
			int roleCount = 0;
			for (String role : accessRoles) {
				if (roleCount == 0) {
					// The union below needs the RoleCollection columns, so R is joined here when no
					// earlier condition did.
					if (!from.getSQL().contains("RoleCollection R")) {
						from.appendSql(" , RoleCollection R ");
						where.appendSql((primeraVez == 0 ? "" : AND) + "R.roleCollectionId = U.roleId");
					}
					where.appendSql(AND + "( ");
				} else
					where.appendSql(" OR ");
				where.appendSql(" R.roleName = ? ");
				where.addValue(role);
				primeraVez++;
				roleCount++;
			}
                        if (roleCount > 0)
                            where.appendSql(" ) ");

            logger.debug("UserCollection.retrieve: Where:" + where);
        }
		
		// START **** filterCriteria FILTRATION
		StatementBundle filterCritera = new StatementBundle();
		Object filtersObj = parameters.get("filter");
		if (filtersObj != null) {
			@SuppressWarnings("unchecked")
			Map<String,String> filtersCriterias = (Map<String,String>)filtersObj;
			for (Map.Entry<String, String> entry : filtersCriterias.entrySet()) {
				String field = entry.getKey();
				String value = entry.getValue();
				// Entries with a null or empty value are skipped. Each kept entry gets AND in
				// front once any condition exists.
				if (!Strings.isNullOrEmpty(value)) {
					if (primeraVez != 0)
						filterCritera.appendSql(AND);
					parseFiltersCriterias(field, value, filterCritera);
					primeraVez++;
				}
			}
			where.merge(filterCritera);
		}
		
		// Uses the same access-role test as above. The union adds users chosen by
		// getAllUsersWithNoAirportRoleSQL under the same filter criteria.
		if ((accessRoles != null) && (!accessRoles.isEmpty()) && (!"noroles".equals(accessRoles.get(0)))) {
         	union.appendSql("union ");
         	union.merge(getAllUsersWithNoAirportRoleSQL(filterCritera));
	    }
		
		 if (parameters.containsKey(UserCollection.BY_PARAMETER)) {
			if (primeraVez != 0)
				where.appendSql(AND);
	                 // Appends "U.<field> = ?" to the where bundle, bound to the VALUE_PARAMETER
	                 // entry.
	                 orderByQuery(parameters,where);			
		 }
		 
		// TOPTEN and then PASS_MIGRATION take precedence and return fixed queries that ignore all
		// conditions built above.
		Object topten = parameters.get("TOPTEN");
		 if (topten != null)
	            return getTopTenLoginsQuery();


		Object pwMigration = parameters.get("PASS_MIGRATION");
		if (pwMigration != null) {

			if (pwMigration.equals("PASS_MIGRATION")) {
				return migratePasswordsQuery();
			}
		}

		// Without paging keys, the result is SELECT * plus from, the where only when a condition
		// was added, the union, and the order by.
		StatementBundle stmt = new StatementBundle();
		stmt.merge(select);
		stmt.appendSql(" * ");
		stmt.merge(from);
		
		if (!where.getSQL().equals(EMPTY_WHERE)) stmt.merge(where);
		if (!union.isEmpty()) stmt.merge(union);
		stmt.merge(orderBy);
		
		Object fromObj = parameters.get(FROM_TAG); 
                Object toObj = parameters.get(TO_TAG);
                Integer toIndex = MAX_AMOUNT_USER; 
		
                // Paging rebuilds the query as the logins in the first "to" rows minus those in
                // the first "from - 1" rows, both ranked by the same order by. For from 11 and to
                // 20 this is TOP 20 excluding TOP 10, giving rows 11 to 20. Without "to", TOP uses
                // Integer.MAX_VALUE.
                if ((fromObj == null) && (toObj == null)) {
                    return stmt;
                }
                
                if(toObj != null)
                	toIndex = (Integer)toObj;
                
                String whereSql = where.getSQL().equals(EMPTY_WHERE) ? "" : where.getSQL();
                String subQuery = " SELECT TOP " + toIndex + " " + "login" + " "
        	     + from.getSQL() + " " + whereSql + orderBy.getSQL();
                StatementBundle stmt2 = new StatementBundle();
                // Where values are added once for each subquery that repeats the where text,
                // keeping placeholders and bound values aligned. The union is not part of the
                // paged form.
                for (Object value : where.getValues()) {
                    stmt2.addValue(value);
                }
       
                String parcial = "SELECT * FROM [User] WHERE (login IN (" + subQuery + " )";

                if (fromObj != null) {
                    Integer fromIndex = (Integer) fromObj;

                    int topNumber = fromIndex - 1;

                    // A from of 1 or less gives topNumber 0 or below, so no exclusion subquery is
                    // added and paging starts at the first row.
                    if (topNumber > 0) {

                        String subQuery2 = " SELECT TOP " + topNumber + " "
			        	     + "login" + " " + from.getSQL() + " " + whereSql
			        	     + orderBy.getSQL();
                        for (Object value : where.getValues()) {
                            stmt2.addValue(value);
                        }

                        // The closing "))" ends both the NOT IN list and the bracket opened by
                        // "(login IN".
                        parcial += " AND login NOT IN (" + subQuery2 + " ))";
                    }
                    else{
                    	parcial += " ) ";
                    }
                }
                else{
                    parcial += " ) ";
                }
                
                stmt2.appendSql(parcial);
                // The same order by is appended to the outer select so the paged rows keep the
                // ranking used inside the subqueries.
                stmt2.merge(orderBy);
                return stmt2;	
	}
	
    // Migrando las password
    private StatementBundle migratePasswordsQuery() {
        StatementBundle temp = new StatementBundle();
        temp.appendSql("SELECT login , passwd FROM [User]");
        return temp;
    }
    
    /**
     * Counts CMOrder rows whose ownerName equals each user's name and returns the ten users with
     * the highest count as cantidad.
     */
    private StatementBundle getTopTenLoginsQuery() {
        StatementBundle q = new StatementBundle();
        q.appendSql("SELECT TOP 10 U.company,U.email,U.login,U.name,U.roleId,count(*) AS cantidad FROM [User] U,"
                + " CMOrder O  WHERE U.name = O.ownerName GROUP BY\t"
                + "U.login, U.company, U.email, U.name, U.roleId ORDER BY cantidad DESC ");

	 logger.debug("//-- begin: retrieve(param has TOPTEN) );" + q);
        return q;
    }

    /**
     * The column name comes from the BY_PARAMETER entry. The VALUE_PARAMETER entry must be
     * present, because toString is called on it.
     */
    private StatementBundle orderByQuery(Map parameters, StatementBundle where) {
        final String U = "U";

        String field = (String) parameters.get(BY_PARAMETER);

        String value = parameters.get(VALUE_PARAMETER).toString();

        where.appendSql(U + "." + field + " = ?");
        where.addValue(value);
                
        StatementBundle orderBy = new StatementBundle();

        return orderBy;
    }
    
	/**
	 * Selects every user joined to its role, except logins whose role is EXTERNAL, GUEST or STORE
	 * or a role name held under a fixed roleCollectionId. The left join plus "pu.login is null"
	 * keeps only users absent from that set, and the filter text is appended after this condition.
	 */
	private StatementBundle getAllUsersWithNoAirportRoleSQL(
			StatementBundle filterCriteria) {
		StatementBundle stmt = new StatementBundle();
		stmt.appendSql("select u.*, rc.* ");
		stmt.appendSql("from [user] u ");
		stmt.appendSql("left join ");
		stmt.appendSql("( ");
		stmt.appendSql("  select u.login ");
		stmt.appendSql("  from [user] u ");
		stmt.appendSql("  join rolecollection rc on (u.roleid = rc.rolecollectionid) ");
		stmt.appendSql("  where rc.roleName IN ('EXTERNAL','GUEST','STORE') OR ");
		stmt.appendSql("  rc.roleName IN(select roleName from RoleCollection where roleCollectionId = -4) ");
		stmt.appendSql("  group by u.login ");
		stmt.appendSql(") pu on(u.login = pu.login) ");
		stmt.appendSql("join rolecollection rc on (u.roleid = rc.rolecollectionid) ");
		stmt.appendSql("where pu.login is null ");
		stmt.merge(filterCriteria);

		logger.debug("//-- begin: retrieve(param): " + stmt);

		return stmt;
	}
	
	protected void parseFiltersCriterias(String field, String value, StatementBundle where){

		// The operator for each field is read from the UserAdmin resource key "filterBy" + field +
		// "Operator", and EQUALS is used when it is missing. For field name with CONTAIN and value
		// "ann", this emits "name LIKE ? " bound to "%ann%". An unrecognised operator appends
		// nothing.
		String simbol = RM.getString("UserAdmin", "filterBy"+field+"Operator");
		if(simbol==null || simbol.isEmpty())
			simbol = "EQUALS";
		switch(simbol){
		case "EQUALS":
			where.appendSql(field + " = ? ");
			where.addValue(value);
			break;
		case "NOT_EQUALS":
			where.appendSql(field + " != ? ");
			where.addValue(value);
			break;
		case "CONTAIN":
			where.appendSql(field + " LIKE ? ");
			where.addValue("%" + value + "%");
			break;
		case "START_WITH":
			where.appendSql(field + " LIKE ? ");
			where.addValue(value + "%");
			break;
		case "END_WITH":
			where.appendSql(field + " LIKE ? ");
			where.addValue("%" + value);
			break;
		}
	}
	
	@Override
	public Iterator<User> iterator() {
		// Iterates the cached resolved users, so logins without a matching user are skipped and
		// size() can exceed the number of items returned.
		return this.getUsers().iterator();
	}

	@Override
	public void deleteObjectByCode(String code) {
	}

	@Override
	public void saveObject() {
	}

	@Override
	public void updateObject() {
	}

	@Override
	public StatementBundle save(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle delete(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle update() {
		return null;
	}

	@Override
	public List<User> getListResult() {
		// Returns a copy of the cached list, so callers cannot change the cache through it.
		return new ArrayList<>(users.get());
	}

	@Override
	public void deleteDomains() {
	}
}
