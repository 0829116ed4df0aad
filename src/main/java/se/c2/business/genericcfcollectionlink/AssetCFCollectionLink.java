/*
 * Custom field values of one asset, kept under the ASSET bucket with the asset id.
 */
package se.c2.business.genericcfcollectionlink;

/** An asset's custom field values. */
public class AssetCFCollectionLink extends CFCollectionLink {
	private static final long serialVersionUID = 1L;

	public AssetCFCollectionLink(int assetId) {
		super(Bucket.ASSET, assetId);
	}
}
