/*
 * Exercises RoleManager and RoleCollection against one database created once for the whole class.
 * Roles and collections made by one test therefore remain for the others, and the tests declare no
 * run order. actions builds a set of actions from ids, names maps roles to their names, and count
 * reads the column n of a one-row count query.
 */
package se.c2.business.entity.user.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.TestDb;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.tree.FolderManager;
import se.c2.data.access.Broker;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.RoleException;

class RoleManagerTest {
	private static RoleManager roles;
	private static Broker broker;

	@BeforeAll
	static void database() throws Exception {
		TestDb.create();
		roles = AirportContext.context().getRoleManager();
		broker = AirportContext.context().getBroker();
	}

	@Test
	void editorsAreCreatedUpdatedRenamedListedAndDeleted() throws Exception {
		// saveRoleCollection both creates the role and adds it to the engine roles, unlike
		// createNewRole.
		Role editors = roles.saveRoleCollection(actions(5, 9), "Editors");
		assertEquals(actions(5, 9), roles.getRoleInstance("Editors").getActionCollection());
		assertTrue(RoleCollection.getEngineRoles().contains(editors));

		// The deselected action goes, the new ones come.
		roles.updateRole(editors, actions(5, 7, 8));
		// Compared as sets: action 9 is removed and actions 7 and 8 are added.
		assertEquals(actions(5, 7, 8), roles.getRoleInstance("Editors").getActionCollection());

		// Role.update writes the name by roleId; the engine collection holds names, so it is stored again.
		Role writers = roles.getRoleInstance("Editors");
		writers.setName("Writers");
		broker.updateObject(writers, null);
		RoleCollection engine = RoleCollection.getEngineRoles();
		engine.remove(editors);
		engine.add(writers);
		// The stored engine collection now holds Writers instead of Editors; the role keeps its
		// id.
		roles.storeCollection(engine);
		assertEquals(editors.getId(), roles.getRoleInstance("Writers").getId());
		// An unknown name gives a role with id -1, not null or an exception.
		assertEquals(-1, roles.getRoleInstance("Editors").getId());
		assertEquals(List.of("ADMIN", "Writers"), names(RoleManager.getRoles("ENGINE.ORDER.ADVANCED")));

		// An empty set deletes every action of the role.
		roles.updateRole(writers, Set.of());
		assertTrue(roles.getRoleInstance("Writers").getActionCollection().isEmpty());
		// The ActionCollection rows are deleted, not just the in-memory set.
		assertEquals(0, count("SELECT count(*) AS n FROM ActionCollection WHERE collectionId=?", writers.getId()));

		// The access, permission and engine rows are created first, so the asserts below show that
		// deleteRole removes rows from every one of these tables.
		StatementBundle access = new StatementBundle("INSERT INTO RoleAccess VALUES (?, 1)");
		access.addValue(writers.getId());
		broker.executeQuery(access);
		roles.createCollection(writers, "ENGINE.ORDER", List.of(1), "en");
		roles.deleteRole("Writers");
		assertEquals(-1, roles.getRoleInstance("Writers").getId());
		assertEquals(List.of("ADMIN"), names(RoleManager.getRoles("ENGINE.ORDER.ADVANCED")));
		for (String table : new String[] { "Roles", "RoleAccess", "RolePermissions" }) {
			assertEquals(0, count("SELECT count(*) AS n FROM " + table + " WHERE roleId=?", writers.getId()), table);
		}
		assertEquals(0, count("SELECT count(*) AS n FROM RoleCollection WHERE roleName=?", "Writers"));
		// Only the three seeded roles remain, sorted by name.
		assertEquals(List.of("ADMIN", "GUEST", "USER"), names(RoleManager.getAllRoles()));
		// A second delete fails with the message key roleNotExist.
		assertEquals("roleNotExist", assertThrows(RoleException.class, () -> roles.deleteRole("Writers")).getMessage());
	}

	@Test
	void aTakenNameIsRefusedAndOnlySaveRoleCollectionMakesAnEngineRole() {
		RoleException taken = assertThrows(RoleException.class, () -> roles.createNewRole("ADMIN", actions(7)));
		assertEquals("roleAlreadyExists", taken.getMessage());
		Role loose = roles.createNewRole("Loose", actions(7));
		// A role made with createNewRole is not added to the engine roles.
		assertFalse(RoleCollection.getEngineRoles().contains(loose));

		// An unknown name makes updateRole create the role, with the actions the role already holds.
		Role fresh = roles.updateRole(new Role("Fresh", loose.getId()), actions(7));
		assertNotEquals(loose.getId(), fresh.getId());
		// Fresh holds no actions, so actions(7) was not applied; its id also differs from Loose's.
		assertTrue(roles.getRoleInstance("Fresh").getActionCollection().isEmpty());
	}

	@Test
	void seededRolesLoadWithTheirActionsAndChecks() {
		Role admin = roles.getRoleInstance("ADMIN");
		Role user = roles.getRoleInstance("USER");
		Role guest = roles.getRoleInstance("GUEST");
		assertEquals(actions(3, 4, 6, 7, 8, 9), admin.getActionCollection());
		assertTrue(admin.isAdmin() && admin.isCMAdmin() && admin.hasPresistentSelection());
		assertTrue(admin.isSubAction("ENGINE.ROLEDETAILS") && admin.isSubAction("ENGINE"));
		// isSubAction accepts whole action names and the "ENGINE" prefix, but not the partial
		// segment "ENGINE.ROLE" or a name that extends a known action.
		assertFalse(admin.isSubAction("ENGINE.ROLE") || admin.isSubAction("ENGINE.SELECTION.SAVE.X"));
		assertFalse(user.isAdmin() || user.isCMAdmin() || user.isGuest() || admin.isGuest());
		assertTrue(user.hasPresistentSelection() && guest.isGuest());
		assertFalse(guest.hasPresistentSelection());
		assertEquals(-1, roles.getRoleInstance("NOBODY").getId());
	}

	@Test
	void aRoleCollectionIsStoredAndReadBack() {
		RoleCollection pair = new RoleCollection();
		pair.add(roles.getRoleInstance("GUEST"));
		pair.add(roles.getRoleInstance("ADMIN"));
		roles.storeCollection(pair);
		// Storing the same collection twice still reads back exactly two roles.
		roles.storeCollection(pair);
		assertEquals(List.of("ADMIN", "GUEST"), names(roles.getRoleCollection(pair.getRoleCollectionId()).getRoles()));

		RoleCollection none = roles.getRoleCollection(-99);
		assertTrue(none.isEmpty());
		// An unknown id gives an empty collection with a newly assigned id.
		assertNotEquals(-99, none.getRoleCollectionId());
	}

	@Test
	void folderRootsAndTheRolesOfAFolder() {
		// Folder 3 has root 2; an unknown folder gives 0.
		assertEquals(2, roles.getFolderRoot(3));
		assertEquals(0, roles.getFolderRoot(999));
		FolderManager folders = AirportContext.context().getFolderManager();
		assertEquals(List.of("ADMIN"), names(RoleCollection.getRolesForCurrentFolder(folders.getNode(4))));
		assertEquals(List.of("ADMIN", "USER"), names(RoleCollection.getRolesForCurrentFolder(folders.getNode(3))));
	}

	@Test
	void aCustomFieldCollectionIsLinkedToTheRoleAndItsAction() throws Exception {
		Role guest = roles.getRoleInstance("GUEST");
		CustomFieldCollection cfc = roles.createCollection(guest, "ENGINE.ORDER", List.of(1, 3), "en");
		// Exactly one permission row must link GUEST, the ENGINE.ORDER action and the new
		// collection.
		assertEquals(1, count("SELECT count(*) AS n FROM RolePermissions WHERE roleId=3 AND operationId=7 AND collectionId=?",
				cfc.getCollectionId()));
		assertEquals(2, count("SELECT count(*) AS n FROM CustomFieldCollectionField WHERE collectionId=?", cfc.getCollectionId()));
		// An empty field list creates nothing and returns null.
		assertNull(roles.createCollection(guest, "ENGINE.ORDER", List.of(), "en"));
		// An unknown action name comes out as an SQLException.
		assertThrows(SQLException.class, () -> roles.createCollection(guest, "ENGINE.NOSUCH", List.of(1), "en"));
	}

	@Test
	void childRolesComeFromTheSetting() {
		assertTrue(roles.isChildRole("USER") && roles.isChildRole("GUEST"));
		// The check is case-sensitive: "guest" is not a child role, although "GUEST" is.
		assertFalse(roles.isChildRole("ADMIN") || roles.isChildRole("guest"));
	}

	private static Set<Action> actions(int... ids) {
		Set<Action> set = new HashSet<>();
		for (int id : ids) {
			set.add(Action.getAction(id));
		}
		return set;
	}

	private static List<String> names(List<Role> list) {
		return list.stream().map(Role::getName).collect(Collectors.toList());
	}

	private static long count(String sql, Object value) {
		StatementBundle query = new StatementBundle(sql);
		query.addValue(value);
		// Read through Number so the test does not depend on which numeric type the driver uses
		// for count(*).
		return ((Number) broker.executeRetrieveQuery(query).getElement("n")).longValue();
	}
}
