package se.c2.business.upload;

import se.c2.business.results.AssetSet;

/** A synchronous upload and the assets it stored. */
public class SyncFileUploadControl {
	private final AssetSet assetSet;

	public SyncFileUploadControl(AssetSet uploadedAssets) {
		this.assetSet = uploadedAssets;
	}

	public AssetSet getAssetSet() {
		return assetSet;
	}
}
