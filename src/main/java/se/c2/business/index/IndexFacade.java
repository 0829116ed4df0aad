/*
 * Applies index edits to an asset. updateAssetWithFolders loads the asset by id and replaces its
 * folders with the tree paths parsed from a parameter string, using the session user's default
 * role. It then attaches an optional custom-field collection and saves all the asset's custom
 * fields. The other methods save a collection's own values or add one value to a collection.
 */
package se.c2.business.index;

import java.util.List;

import javax.swing.tree.TreePath;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.genericcfcollectionlink.Bucket;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.web.folder.ParamParser;

public class IndexFacade {
	/**
	 * Left null by the no-arg constructor; updateAssetWithFolders dereferences it, so that path
	 * needs a facade built with a session.
	 */
	private final Session session;
	
	public IndexFacade( Session sess ) {
		this.session = sess;
	}
	
	public IndexFacade() {
		this(null);
	}

	/**
	 * Saves the collection's own custom field values
	 * @param assetCFColl
	 */
	public void updateAsset(AssetCFCollectionLink assetCFColl) {
		assetCFColl.saveAllOwnCustomFieldValues();
	} 
	
	/* titles and subtitles are ignored; delegates to updateAssetWithFolders */
	public int updateAsset(int assetId,
							String[] titles,
							String[] subtitles,
							String pathParams,
							AssetCFCollectionLink assetCFColl)
		throws HierarchyException
	{
		return updateAssetWithFolders(assetId, pathParams, assetCFColl);
	}
	
	public int updateAssetWithFolders(int assetId,
									  String pathParams,
									  AssetCFCollectionLink assetCFColl)
		throws HierarchyException 
	{
		int res = -1;
		// An unknown id yields null, and the method returns without touching folders or custom
		// fields.
		Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);

		if( asset != null ){
			//create treePath objects
			List<TreePath> paths = ParamParser.getTreePaths(pathParams);
			// Folders are replaced before custom fields are handled, so a null collection below
			// still leaves the new folders in place.
			asset.setFolders(paths, session.getUser().getDefaultRole());
			updateAssetCustomFields(asset, assetCFColl);
		}
		return res;
	}
	
	private void updateAssetCustomFields (Asset asset, AssetCFCollectionLink assetCFColl)  {
		// A null collection skips both attaching and saving custom fields.
		if( assetCFColl != null ) {
			asset.setCustomFields( assetCFColl );
			//updates all info in every cf in asset
			asset.saveAllCustomFields();
		}
	}
	
	public void addToAssetCustomFieldCollection (CustomField customField, List<String> values, AssetCFCollectionLink assetCFColl) {
		// The value is built for the ASSET bucket under the collection's id. It is only added to
		// the collection's in-memory value list, because this method calls no save.
		CustomFieldValue cfValue = CustomFieldValue.getInstance(Bucket.ASSET, customField, assetCFColl.getCollectionId(), values);
		assetCFColl.getCustomFieldValues().addCustomFieldValue(cfValue);
	}
}
