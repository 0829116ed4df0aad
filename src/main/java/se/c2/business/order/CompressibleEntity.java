/*
 * Interface that CompressManager works through. It exposes an order's or publication's assets,
 * contact and delivery details, status and folder data, and as a PersistentObject each
 * implementation writes its own SQL.
 */
package se.c2.business.order;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import se.c2.business.entity.asset.Asset;
import se.c2.business.results.AssetSet;
import se.c2.data.access.PersistentObject;

/**
 * An order or publication whose assets are gathered and zipped into its folder.
 */
public interface CompressibleEntity extends PersistentObject {
	Integer getEntityId();

	AssetSet getAssetSet();

	/**
	 * CompressManager zips the assets this yields and skips the loop when it returns null.
	 */
	Enumeration<Asset> assets();

	String getMadeBy();

	String getCompanyName();

	String getOwnerName();

	String getPhoneNumber();

	String getName();

	String getEmail();

	String getResolution();

	String getDelivery();

	String getInstructions();

	String getStatus();

	void setStatus(String status);

	String getLogin();

	String getPassword();

	String getFolder();

	String getFolderURL();

	String getUNCFolder();

	int getCompressFile();

	void setTransformParams(List<Map<String, String>> params);

	List<Map<String, String>> getTransformParams();
}
