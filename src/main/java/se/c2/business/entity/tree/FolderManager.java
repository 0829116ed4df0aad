package se.c2.business.entity.tree;

import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The folder tree (table Folder(folderId, parentId, name)) and the folders each role is
 * restricted from (table RestrictedFolders(roleId, folderId)).
 */
public class FolderManager {

	/** The folder with its chain of parents up to the root, or null when it does not exist. */
	public XMTreeNode getNode(int folderId) {
		StatementBundle query = new StatementBundle("SELECT parentId, name FROM Folder WHERE folderId=?");
		query.addValue(folderId);
		RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
		if (rows.isEmpty()) {
			return null;
		}
		XMTreeNode node = new XMTreeNode(folderId, (String) rows.getElement("name"));
		Integer parentId = (Integer) rows.getElement("parentId");
		if (parentId != null) {
			getNode(parentId).add(node);
		}
		return node;
	}

	/** The ids (as text) of the folders that the role may not access. */
	public String[] getRestrictedChildNodes(int roleId, int rootFolderId) {
		StatementBundle query = new StatementBundle("SELECT folderId FROM RestrictedFolders WHERE roleId=?");
		query.addValue(roleId);
		RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
		List<String> result = new ArrayList<>();
		for (; rows.hasNext(); rows.next()) {
			result.add(rows.getElement("folderId").toString());
		}
		return result.toArray(new String[0]);
	}
}
