/*
 * Builds the home page model from the HomePage resource settings and writes edits back to the
 * Properties table. Header and info text fall back to an empty string. The asset id falls back to
 * -1. The display width is taken from the asset's preview format and capped at
 * MAX_DISPLAY_IMAGE_WIDTH. updateHomePage sends three UPDATE statements in one bundle through the
 * context's broker.
 */
package se.c2.business.homepage;

import java.io.IOException;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

public class HomePageManager{
		
	/**
	 * Upper bound for the display width; it is also the result when the asset can't be found or
	 * its preview width isn't numeric.
	 */
	private final int MAX_DISPLAY_IMAGE_WIDTH= 579;

	public HomePageManager() {
		
		
	}
	/**
	 * Retrieves home page information (header, info text, asset) from the resource settings.
	 */
	public HomePage getHomePage(){
		
		HomePage homePage = new HomePage();
		homePage.setHeader(getHeader());
		homePage.setInfoText(getInfoText());
		homePage.setAssetId(getAssetId());
		// getAssetId is called a second time here, so the AssetIDValue setting is read twice per
		// page build.
		homePage.setMaxDisplayImageWidth(getMaxDisplayImageWidth(getAssetId()));
		
		return homePage;
	}
	
	
	/**
	 * Get AssetId, -1 if missing or not a number
	 */
	private int getAssetId(){
		String assetID = RM.getString("HomePage", "AssetIDValue", "-1");
		int id = -1;
		try{
			id = Integer.parseInt(assetID);
		}catch(NumberFormatException nfe){
		}
		return id;
	}
		
	/**
	 * Get the Information Text
	 */
	private String getInfoText(){
		String infoText = RM.getString("HomePage", "InfoTextValue", "");
		// The literal stored value "blank" counts as empty, the same as a missing setting, which
		// falls back to "".
		if("blank".equals(infoText)){
			infoText = "";
		}
		return infoText;
	}
	
	/**
	 * Get the Header String
	 */
	private String getHeader(){
		String header = RM.getString("HomePage", "HeaderValue", "");
		if("blank".equals(header)){
			header = "";
		}
		return header;
	}
	
	/**
	 * Get the Max display width for the homepage asset
	 * @param assetId
	 */
	private int getMaxDisplayImageWidth(int assetId){
		
		int assetDisplayWidth = MAX_DISPLAY_IMAGE_WIDTH;
		Asset asset = null;
		try{
			// A NullPointerException anywhere in the context, manager or lookup chain returns the
			// cap at once, before the asset check below.
			asset = AirportContext.context().getAssetManager().getAsset(assetId);
		}catch(NullPointerException npe){
			return assetDisplayWidth;
		}
		if ( asset != null ) {
			try{
				// Example: a preview width of "800" parses to 800 and is capped to 579; "400"
				// stays 400; a non-numeric value gives 579. A null asset also leaves 579.
				assetDisplayWidth = Integer.parseInt(asset.getAssetWidthByFormat(BusinessConstants.PREVIEW_FORMAT));
			}catch(NumberFormatException nfe){
				assetDisplayWidth = MAX_DISPLAY_IMAGE_WIDTH;
			}
		}
		
		if(assetDisplayWidth > MAX_DISPLAY_IMAGE_WIDTH){
			assetDisplayWidth = MAX_DISPLAY_IMAGE_WIDTH;
		}
		return assetDisplayWidth;
	}
	
	public void updateHomePage(HomePage homePage) throws IOException{
		StatementBundle query = new StatementBundle();

		// The three placeholders are bound by position, so the addValue calls below must keep this
		// header, asset id, info text order.
		query.appendSql("UPDATE Properties SET propValue = ? WHERE propkey = 'HomePage.HeaderValue'; ");
		query.appendSql("UPDATE Properties SET propValue = ? WHERE propkey = 'HomePage.AssetIDValue'; ");
		query.appendSql("UPDATE Properties SET propValue = ? WHERE propkey = 'HomePage.InfoTextValue'; ");
		
		query.addValue(homePage.getHeader());
		query.addValue(String.valueOf(homePage.getAssetId()));
		query.addValue(homePage.getInfoText());
		// The width is recomputed on the caller's object before the update executes, so it follows
		// the new asset id even if execution then throws.
		homePage.setMaxDisplayImageWidth(getMaxDisplayImageWidth(homePage.getAssetId()));
	
		AirportContext.context().getBroker().executeQuery(query);
	}
	
}
