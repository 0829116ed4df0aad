/*
 * Plain mutable bean: each getter returns what its setter last stored, so strings stay null and
 * the asset id and width stay zero until they are set. Nothing here checks or limits the values.
 */
package se.c2.business.homepage;

/** The home page settings: header, info text, the asset shown and its display width. */
public class HomePage {
	private String header;
	private String infoText;
	private int assetId;
	private int maxDisplayImageWidth;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	public int getMaxDisplayImageWidth() {
		return maxDisplayImageWidth;
	}

	public void setMaxDisplayImageWidth(int maxDisplayImageWidth) {
		this.maxDisplayImageWidth = maxDisplayImageWidth;
	}
}
