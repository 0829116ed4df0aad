package se.c2.web.folder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import se.c2.AirportContext;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.HierarchyException;

public final class ParamParser {
	private ParamParser() {
	}

	/**
	 * Parses the folder parameter: folder ids separated by commas ("2,3"). Each id gives the path
	 * of folder nodes from the root down to that folder. A null or blank parameter gives no path;
	 * an id that is not a number or not a folder throws HierarchyException.
	 */
	public static List<TreePath> getTreePaths(String pathParams) throws HierarchyException {
		List<TreePath> paths = new ArrayList<>();
		if (pathParams == null || pathParams.isBlank()) {
			return paths;
		}
		for (String param : pathParams.split(",")) {
			XMTreeNode node;
			try {
				node = AirportContext.context().getFolderManager().getNode(Integer.parseInt(param.trim()));
			} catch (NumberFormatException e) {
				node = null;
			}
			if (node == null) {
				throw new HierarchyException("unknownFolder: " + param);
			}
			paths.add(new TreePath(node.getPath()));
		}
		return paths;
	}
}
