/*
 * Checks UserCollection loading, lookup, storing and searching. The database is recreated before
 * every test, so each test starts from the same six seeded users. logins turns key/value pairs
 * into the parameter map for broker.retrieveObject and returns the logins found, in result order.
 * Most tests compare search criteria against an expected ordered list of logins.
 */
package se.c2.business.entity.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.TestDb;
import se.c2.business.util.Encryption;
import se.c2.data.access.Broker;
import se.c2.data.access.StatementBundle;

class UserCollectionTest {
	private final Broker broker = AirportContext.context().getBroker();

	@BeforeEach
	void database() throws Exception {
		TestDb.create();
	}

	/**
	 * Arguments are taken two at a time: logins("from", 2, "to", 3) builds {from=2, to=3}. An odd
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	private List<String> logins(Object... keysAndValues) throws Exception {
		Map<String, Object> parameters = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			parameters.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		UserCollection users = new UserCollection();
		broker.retrieveObject(users, parameters);
		return users.getUsers().stream().map(User::getLogin).collect(Collectors.toList());
	}

	@Test
	void loadsUsersAsDomainValuesAndLooksThemUp() {
		UserCollection users = new UserCollection();
		users.loadValues("en");
		// Six users are loaded, but the filtered list has only five; dora is left out of it.
		assertEquals(6, users.size());
		assertTrue(users.containsUser("guest"));
		assertEquals(List.of("admin", "bob", "carl", "eve", "guest"),
				users.getUsersC2Filterd().stream().map(User::getLogin).collect(Collectors.toList()));
		assertEquals("Eve Ek", ((User) users.getElementFromCode("eve", "en")).getName());
		// Unknown codes are skipped, so three codes give two users.
		assertEquals(2, users.getElementsFromCodes(List.of("bob", "nobody", "carl"), "en").size());

		assertEquals(6, users.getUsers().size());
		// setValues keeps the known logins bob and dora and drops "nobody".
		users.setValues(List.of("bob", "nobody", "dora"));
		assertEquals(List.of("bob", "dora"), users.getUsers().stream().map(User::getLogin).collect(Collectors.toList()));
		users.setValue("nobody");
		// A single unknown value leaves the collection empty.
		assertTrue(users.isEmpty());
		UserCollection instance = (UserCollection) users.getInstance(7, List.of("eve"), "en");
		assertEquals("Eve Ek", instance.getUsers().get(0).getName());
	}

	@Test
	void addsAUserThatIsStoredAndFoundAgain() throws Exception {
		UserCollection users = new UserCollection();
		users.addValue("fred", "Fred Fox", "en");
		users.addValue("bad login", "Bad", "en");
		users.addValue("bob", "Other Bob", "en");
		users.saveObject();
		// Only fred is kept: the login with a space and the taken login bob are not stored, and
		// bob keeps his seeded name.
		assertEquals(1, users.size());

		assertEquals(List.of("fred"), logins("login", List.of("fred", "bad login")));
		assertEquals("Fred Fox", ((User) users.getElementFromCode("fred", "en")).getName());
		assertEquals("Bob Berg", AirportContext.context().getUserManager().getUser("bob").getName());
	}

	@Test
	void searchesWithEachCriterionAloneAndWithAnother() throws Exception {
		// Filter values match partially: name "a" finds admin, carl and dora.
		assertEquals(List.of("admin", "carl", "dora"), logins("filter", Map.of("name", "a")));
		assertEquals(List.of("dora", "eve"), logins("filter", Map.of("company", "Be")));
		// Two filter keys must both match.
		assertEquals(List.of("bob"), logins("filter", Map.of("company", "Ac", "email", "b@example.com")));
		assertEquals(List.of("eve"), logins("roleId", List.of("USER"), "filter", Map.of("company", "Beta", "login", "eve")));
		assertEquals(List.of("admin", "bob"), logins("roleId", List.of("ADMIN", "USER"), "login", List.of("bob", "admin", "guest")));
		// roleSet notExternal removes guest from the listed logins.
		assertEquals(List.of("admin"), logins("roleSet", "notExternal", "login", List.of("guest", "admin")));
		assertEquals(List.of("bob"), logins("login", List.of("bob", "dora"), "parameter", "company", "value", "Acme"));
		assertEquals(List.of("admin"), logins("ACCESSROLES", List.of("ADMIN")));
		assertEquals(List.of("bob", "carl"), logins("login", List.of("bob", "carl", "admin"), "ACCESSROLES", List.of("USER")));
		// An empty ACCESSROLES list adds no condition, so all six users return.
		assertEquals(6, logins("ACCESSROLES", List.of()).size());
	}

	@Test
	void aParameterConditionKeepsTheOrderByName() throws Exception {
		broker.executeQuery(new StatementBundle("UPDATE [User] SET name='Zed Berg' WHERE login='bob'"));
		// Renaming bob to "Zed Berg" puts him after carl, which shows the results are sorted by
		// name, not by login.
		assertEquals(List.of("carl", "bob"), logins("parameter", "company", "value", "Acme"));
	}

	@Test
	void pagesFromToInOrderWithAndWithoutACriterion() throws Exception {
		// from and to are inclusive 1-based positions: from 2 to 3 gives the second and third
		// users, bob and carl.
		assertEquals(List.of("bob", "carl"), logins("from", 2, "to", 3));
		assertEquals(List.of("admin", "bob"), logins("to", 2));
		assertEquals(List.of("eve", "guest"), logins("from", 5));
		assertEquals(List.of("carl", "dora"), logins("roleId", List.of("USER"), "from", 2, "to", 3));
		// Paging applies after the criterion: the matches in order are bob, dora, eve, and from 2
		// keeps dora and eve.
		assertEquals(List.of("dora", "eve"), logins("login", List.of("eve", "dora", "bob"), "from", 2));
	}

	@Test
	void emptyFilterValueIsSkipped() throws Exception {
		Map<String, String> filter = new LinkedHashMap<>();
		filter.put("name", "");
		filter.put("company", "Acme");
		// The empty name value adds no condition, so only company Acme filters.
		assertEquals(List.of("bob", "carl"), logins("filter", filter));
	}

	@Test
	void topTenListsUsersWithMostOrdersFirst() throws Exception {
		// Eve Ek owns three orders, Bob Berg two and Carl Carlsson one; TOPTEN links ownerName to
		// the user's name and orders by count.
		String[][] orders = { { "1", "Bob Berg" }, { "2", "Eve Ek" }, { "3", "Eve Ek" }, { "4", "Carl Carlsson" },
				{ "5", "Eve Ek" }, { "6", "Bob Berg" } };
		for (String[] order : orders) {
			StatementBundle insert = new StatementBundle("INSERT INTO CMOrder (orderId, ownerName) VALUES (?, ?)");
			insert.addValue(order[0]);
			insert.addValue(order[1]);
			broker.executeQuery(insert);
		}
		assertEquals(List.of("eve", "bob", "carl"), logins("TOPTEN", "TOPTEN"));
	}

	@Test
	void passwordMigrationEnciphersEveryStoredPassword() throws Exception {
		Map<String, Object> migration = Map.of("PASS_MIGRATION", "PASS_MIGRATION");
		UserCollection users = new UserCollection();
		// retrieveObject reports 1 for the migration parameters; updateObject then rewrites the
		// stored passwords.
		assertEquals(1, broker.retrieveObject(users, migration));
		broker.updateObject(users, migration);
		UserManager manager = AirportContext.context().getUserManager();
		for (String login : List.of("admin", "bob", "carl", "dora", "eve", "guest")) {
			// After migration, each of the six users must hold the cipher of the login followed by
			// "1".
			assertEquals(Encryption.cipher(login + "1"), manager.getUser(login).getEncriptedPassword());
		}
	}
}
