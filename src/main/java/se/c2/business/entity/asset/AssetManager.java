package se.c2.business.entity.asset;

/** Loads assets by id. */
public class AssetManager {

	/** The asset, or null when there is no asset with this id. */
	public Asset getAsset(int assetId) {
		Asset asset = new Asset(assetId);
		return asset.load() ? asset : null;
	}
}
