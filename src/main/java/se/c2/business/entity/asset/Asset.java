package se.c2.business.entity.asset;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.tree.TreePath;

import se.c2.AirportContext;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.filerepository.FileRepository;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.role.Role;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A stored asset, a row of table Asset. Its file has one name in every format: the file of a
 * format lies in the file repository of that format's id. The row is read on first use.
 */
public class Asset implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int assetId;
	private Family family;
	private String name;
	private String fileName;
	private boolean loaded;
	private AssetCFCollectionLink customFields;

	public Asset(int assetId) {
		this.assetId = assetId;
	}

	/** Reads the asset's row; false when there is none. */
	boolean load() {
		if (!loaded) {
			StatementBundle query = new StatementBundle("SELECT familyId, name, fileName FROM Asset WHERE assetId=?");
			query.addValue(assetId);
			RowSet row = AirportContext.context().getBroker().executeRetrieveQuery(query);
			if (row.isEmpty()) {
				return false;
			}
			if (family == null) {
				family = new Family((Integer) row.getElement("familyId"));
			}
			name = (String) row.getElement("name");
			fileName = (String) row.getElement("fileName");
			loaded = true;
		}
		return true;
	}

	public int getAssetId() {
		return assetId;
	}

	public Family getFamily() {
		load();
		return family;
	}

	public void setFamily(Family family) {
		this.family = family;
	}

	/** The asset's name as shown and ordered ("Sunset.jpg"). */
	public String getCorrectName() {
		load();
		return name;
	}

	/** The asset's value of the custom field with this name, or null. */
	public String getCustomFieldValue(String key) {
		StatementBundle query = new StatementBundle("SELECT TOP 1 V.cfValue FROM CustomFieldValue V, CustomField F "
				+ "WHERE V.customFieldId=F.customFieldId AND V.bucket='ASSET' AND V.collectionId=? AND F.name=? ORDER BY V.seqNo");
		query.addValue(assetId);
		query.addValue(key);
		return (String) AirportContext.context().getBroker().executeRetrieveQuery(query).getElement("cfValue");
	}

	/** The URL path of the asset's file in a format, or null when the format has no repository. */
	public String getPath(String format) {
		FileRepository repository = getRepository(format);
		return repository == null ? null : repository.getRelativePathURL() + fileName;
	}

	/** The file path of the asset in a format, or null when the format has no repository. */
	public String getRealPath(String format) {
		FileRepository repository = getRepository(format);
		return repository == null ? null : repository.getAbsoluteUNC() + fileName;
	}

	private FileRepository getRepository(String format) {
		load();
		return AirportContext.context().getFileRepositoryManager().getFileRepository(Integer.valueOf(format));
	}

	/** The pixel width of the asset's image in a format, or null when it cannot be read. */
	public String getAssetWidthByFormat(String format) {
		String path = getRealPath(format);
		try {
			BufferedImage image = path == null ? null : ImageIO.read(new File(path));
			return image == null ? null : String.valueOf(image.getWidth());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Links the asset to the last folder of each path (table AssetFolder), in place of its links
	 * before. A folder on a path that the role is restricted from throws HierarchyException and
	 * links nothing.
	 */
	public void setFolders(List<TreePath> paths, Role role) throws HierarchyException {
		if (role != null) {
			int root = AirportContext.context().getRoleManager().getFolderRoot(role.getId());
			List<String> restricted = Arrays.asList(AirportContext.context().getFolderManager().getRestrictedChildNodes(role.getId(), root));
			for (TreePath path : paths) {
				for (Object node : path.getPath()) {
					if (restricted.contains(String.valueOf(((XMTreeNode) node).getId()))) {
						throw new HierarchyException("folderRestricted: " + node);
					}
				}
			}
		}
		StatementBundle stmt = new StatementBundle("DELETE FROM AssetFolder WHERE assetId=?;");
		stmt.addValue(assetId);
		for (TreePath path : paths) {
			stmt.appendSql("INSERT INTO AssetFolder (assetId,folderId) VALUES (?,?);");
			stmt.addValue(assetId);
			stmt.addValue(((XMTreeNode) path.getLastPathComponent()).getId());
		}
		try {
			AirportContext.context().getBroker().executeQuery(stmt);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setCustomFields(AssetCFCollectionLink customFields) {
		this.customFields = customFields;
	}

	/** Stores the custom field values set on the asset. */
	public void saveAllCustomFields() {
		if (customFields != null) {
			customFields.saveAllOwnCustomFieldValues();
		}
	}
}
