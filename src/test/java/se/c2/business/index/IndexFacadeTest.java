/*
 * Tests IndexFacade as a logged-in user on a database created once, so both tests share its data.
 * facade logs in the named seeded user. folders lists the folder ids linked to an asset through
 * AssetFolder, in ascending order.
 */
package se.c2.business.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.TestDb;
import se.c2.business.customfield.CustomField;
import se.c2.business.entity.user.Session;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

class IndexFacadeTest {
	@BeforeAll
	static void database() throws Exception {
		TestDb.create();
	}

	private static IndexFacade facade(String login) {
		return new IndexFacade(Session.login(AirportContext.context().getUserManager().getUser(login)));
	}

	private static List<Integer> folders(int assetId) {
		StatementBundle query = new StatementBundle("SELECT folderId FROM AssetFolder WHERE assetId=? ORDER BY folderId");
		query.addValue(assetId);
		List<Integer> ids = new ArrayList<>();
		// RowSet acts as a cursor: hasNext tests the current row and next moves on.
		for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
			ids.add((Integer) rows.getElement("folderId"));
		}
		return ids;
	}

	@Test
	void anAssetIsLinkedToFoldersAndGetsItsCustomFieldValue() throws Exception {
		IndexFacade facade = facade("admin");
		AssetCFCollectionLink link = new AssetCFCollectionLink(1);
		// The value for custom field 5 is stored under the name Caption; the asset's Resolution
		// value of 300 is left unchanged.
		facade.addToAssetCustomFieldCollection(CustomField.getInstance(5), List.of("Evening sky"), link);
		// The folder list uses the same comma-separated id format that ParamParser parses.
		facade.updateAssetWithFolders(1, "2,3", link);
		assertEquals(List.of(2, 3), folders(1));
		var asset = AirportContext.context().getAssetManager().getAsset(1);
		assertEquals("Evening sky", asset.getCustomFieldValue("Caption"));
		assertEquals("300", asset.getCustomFieldValue("Resolution"));
	}

	@Test
	void aFolderTheUsersRoleIsRestrictedFromIsRefused() {
		// bob is refused because of folder 4; asset 2 keeping only folder 2 shows that the refused
		// update changed nothing.
		assertThrows(HierarchyException.class, () -> facade("bob").updateAssetWithFolders(2, "3,4", null));
		assertEquals(List.of(2), folders(2));
	}
}
