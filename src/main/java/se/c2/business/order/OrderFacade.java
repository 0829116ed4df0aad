/*
 * Builds order data for the web layer. It picks the assets an order form works on: the active
 * selection, a stored order, or both joined. It turns numbered request parameters into one
 * parameter map per asset, and it derives file names and pixel sizes from CustomOrder settings
 * read through RM. The session is instance state and must be set, by constructor or setter, before
 * getOrderAssets(mode, orderId) or getOrderCollectionByLogin is called. Stored orders and users
 * are reached through the AirportContext managers, and the static helpers need no instance.
 */
package se.c2.business.order;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionResultSet;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.ServletFacade;
import se.c2.extensions.ExtensionTypes;
import se.c2.util.file.MimeTypeMapper;
import se.c2.util.resources.RM;
import se.c2.web.notifications.Notifications;
import se.c2.web.order.advancedorder.htmladvancedorderbuilder.CustomTransJSCreate;

/**
 * Facade acting on behalf of orders retrieval and representation for the
 * Airport side.
 */
public class OrderFacade{
    /**
     * Read by getOrderAssets(mode, orderId) and getOrderCollectionByLogin, and null until a
     * constructor or setSession supplies it.
     */
    private Session session = null;
    /**
     * Within this class the role is only stored and handed back by its getter.
     */
    private Role role = null;
    private static Logger logger = LoggerFactory.getLogger(OrderFacade.class);

    public OrderFacade(){
    }



    public OrderFacade(Session session, Role role){
        this.session = session;
        this.role = role;
    }

    public void setSession(Session session){
        this.session = session;
    }

    public Session getSession(){
        return this.session;
    }

    public void setRole(Role role){
        this.role = role;
    }

    public Role getRole(){
        return this.role;
    }

    /**
     * For each language, the file js/<lang>/customTransformation.js under the application path is
     * regenerated, but only if it already exists; missing files are skipped without notice. An
     * IOException is logged with the language and rethrown, so any languages after the failing one
     * are not processed.
     */
    public void createCustomTransformationJsFile(List<String> langs, String realPath) throws Exception{
        CustomTransJSCreate customJS = new CustomTransJSCreate();
        for(String lang: langs){
            String customJSFileName = RM.getApplicationPath() + File.separator + "js" + File.separator + lang + File.separator + "customTransformation.js";
            try{
                if(new File(customJSFileName).exists())
                    customJS.createFile(customJSFileName);
            }catch(IOException e){
                logger.warn("Error trying to create the customTransformation.js file in language: " + lang);
                throw e;
            }
        }

    }



    /**
     * Returns the set of assets resulting from joining the assets in two
     * asset sets.
     */
    private AssetSet joinAssets(AssetSet assetSet1, SelectionResultSet assetSet2 ){

        // Assets from the first set are added first, then those from the second, into a new result
        // set. Only the result is written to.
        SelectionResultSet result= new SelectionResultSet();
        Enumeration enumeration = assetSet1.assets();
        while (enumeration.hasMoreElements()) {
            result.addAsset( (Asset)enumeration.nextElement() );
        }
        enumeration = assetSet2.assets();
        while (enumeration.hasMoreElements()) {
            result.addAsset( (Asset)enumeration.nextElement() );
        }
        return result;
    }

    /**
     * The original extension is used when leaveOrigExt is set, otherwise the requested format's
     * extension. It is appended unless the name already ends with it, compared case-insensitively.
     * For example, with extension ".tif", "scan.TIF" is returned unchanged and "scan" becomes
     * "scan.tif". A null extension leaves the name as is.
     */
    private String createFileName(final String name, final String formatExtension, boolean leaveOrigExt, final String origExt){
        final String extension = leaveOrigExt ? origExt : formatExtension;
        if(extension == null) return name;
        // An extension longer than the name cannot be its suffix, and this check also keeps the
        // substring below from getting a negative start index.
        if(extension.length() > name.length()) return name + extension;
        final String ext = name.substring(name.length() - extension.length(), name.length());
        return ext.equalsIgnoreCase(extension) ? name : name + extension;
    }


    /**
     * Converts a size given in a unit into pixels. DPI for the media comes from the setting
     * RESOLUTION.<media>, and conversion factors come from convert.<base>.<unit> and
     * convert.<base>.2. All of these are parsed before the unit check, so a missing or non-numeric
     * setting fails even when the size is already in pixels.
     */
    private String calculatePixels(String resolution, String size, String unit, String media){
        String resultString = size;
        double mediaResolution = new Double(RM.getString("CustomOrder", "RESOLUTION."+media)).doubleValue();
        String baseUnit = RM.getString("CustomOrder", "baseUnit");
        String pixelsUnit = RM.getString("CustomOrder", "pixelsUnit");
        String propConvBaseUnit = RM.getString("CustomOrder", "convert."+baseUnit+"."+unit);
        double convertToBaseUnit  = new Double(propConvBaseUnit).doubleValue();
        String propConvBaseToInch = RM.getString("CustomOrder", "convert."+baseUnit+"."+"2");
        double convBaseToInch  = new Double(propConvBaseToInch).doubleValue();
        double result = 0;
        // A size already in the pixel unit is returned as given, with no conversion.
        if (!unit.equalsIgnoreCase(pixelsUnit)){
            // For ORIGINAL media, the asset's own resolution replaces the configured DPI, but only
            // when the asset has one.
            if (media.equals("ORIGINAL") && resolution != null)
                mediaResolution = new Double(resolution).doubleValue(); //resolution in DPI (dots per inch)
            // pixels = size × baseToInch ÷ baseToUnit × dpi, and the int cast truncates toward
            // zero. For example, size 10, baseToInch 0.5, baseToUnit 1 and dpi 300 give 1500.
            result = ((Double.parseDouble(size) * convBaseToInch )/ convertToBaseUnit) * mediaResolution;
            resultString = Integer.toString((int)result);
        }
        return resultString;
    }


    /**
     * Sends a notification mail for custom orders.
     */
    public void sendNotification(Order order){
        // Only orders whose delivery is "CustomOrder" send mail, with the FromEMail setting as the
        // sender.
        if (order.getDelivery().equals("CustomOrder")){
            Notifications note = new Notifications();
            note.notify(RM.getString("Settings","FromEMail"), order);
        }
    }

    private AssetSet getOrderAssets(String orderId){

        // A non-numeric orderId makes the Integer constructor throw NumberFormatException.
        Order order = AirportContext.context().getOrderManager().retrieveOrder(new Integer(orderId));
        return order.getAssetSet();
    }

    /**
     * Modes starting with "EditOrder" or "AddToOrder" work on the stored order. Only the exact
     * mode "AddToOrder" also joins in the active selection. Any other mode, including null (mapped
     * to empty), returns the active selection. An editing mode with a null orderId returns null.
     */
    public AssetSet getOrderAssets(String mode,String orderId) {
        mode = Strings.nullToEmpty(mode);
        AssetSet assets = null;
        AssetSet oldAssets = null;
        ServletFacade servletFacade = new ServletFacade(session);
        if(mode.startsWith("EditOrder") || mode.startsWith("AddToOrder")){
            if (orderId!=null){
                oldAssets = getOrderAssets(orderId);
                if (mode.equals("AddToOrder")){ //Only join the two assetset (edited order and Selection) when AddToOrder Option is selected
                    // The cast requires the active selection set to be a SelectionResultSet.
                    assets = joinAssets( oldAssets, (SelectionResultSet)servletFacade.getActiveSelectionAssetSet());
                }else{
                    assets = oldAssets;
                }
            }

        }else{
            assets = servletFacade.getActiveSelectionAssetSet();
        }

        return assets;
    }

    /**
     * Returns the orders whose owner name matches the current user's login, because
     * getOrdersCreatedBy queries by "ownerName". The result is null if that query fails.
     */
    public OrderCollection getOrderCollectionByLogin(){
        String login = session.getUser().getLogin();
        return AirportContext.context().getOrderManager().getOrdersCreatedBy(login);
    }

    /**
     * Reads parameters suffixed 0, 1, 2, … and builds one map per asset, in index order.
     * Photoshop-convertible pictures are kept only if both height and width were sent.
     * Non-convertible assets are tagged "OrderUnalteredFormat" and kept. formatExtension is
     * declared outside the loop, so an asset whose branch leaves it unset carries the value from
     * an earlier asset.
     */
    public List<Map<String, String>> setAssetListParameters(String operation, Map<String, String> hash){
        int i=0;
        final List<Map<String, String>> pageParams = new ArrayList<Map<String, String>>();
        String formatExtension = "";
        String assetHeight = "";
        String assetWidth = "";
        for (; ; i++) {
            final String assetId = hash.get("assetId" + i);
            // The first index whose assetId is missing, empty or the literal "null" ends the scan,
            // so later indexes after a gap are ignored.
            if(assetId == null || assetId.isEmpty() || assetId.equals("null")) break;
            String originalValue = "false";
            logger.debug("asset_id: " + assetId);
            final Asset asset = AirportContext.context().getAssetManager().getAsset(
                    ServletFacade
                            .parseAssetIdStringToInt(assetId));
            final boolean isPicture = asset.getFamily().getName().equals("PICTURE");
            final Map<String, String> confirmParams = new HashMap<String, String>();
            confirmParams.put("assetId", assetId);

            final String formatValue = Strings.nullToEmpty(hash.get("fileFormat"
                    + i));
            // An absent, empty or "null" file format means the name keeps the asset's original
            // extension.
            final boolean leaveOrigExt = formatValue.equals("null") || formatValue.isEmpty();
            confirmParams.put("fileFormat",formatValue);
            final String origExt = MimeTypeMapper.toExtension(asset.getCorrectName());

            final boolean isPhotoshopConvertible = isPhotoshopConvertible(asset);

            // These are null when the request has no value for this index, and the inclusion check
            // further down relies on that.
            assetHeight = hash.get("height"+i);
            assetWidth = hash.get("width"+i);


            if(isPhotoshopConvertible){
                if (assetHeight != null && assetWidth != null) {
                    final String assetModified = hash.get("modified"+i);
                    if (assetModified != null) confirmParams.put("modified",assetModified);
                    logger.debug("loadParams-> MODIFIED: " + assetModified);
                    confirmParams.put("height",assetHeight);
                    confirmParams.put("width",assetWidth);
                    logger.debug("loadParams-> HEIGHT: " + assetHeight);
                    logger.debug("loadParams-> WIDTH: " + assetWidth);
                    // The asset's stored resolution matters to calculatePixels only when the media
                    // is ORIGINAL.
                    final String resolution = asset.getCustomFieldValue(BusinessConstants.RESOLUTION);
                    final String assetUnit = hash.get("unitText"+i);
                    final String assetMedia = hash.get("media"+i);
                    final String assetMediaHidden = hash.get("mediaHidden"+i);
                    final String assetFormatHidden = hash.get("formatHidden"+i);

                    String widthPixels = calculatePixels(resolution,assetWidth,assetUnit,assetMedia);
                    confirmParams.put("width_pixels",widthPixels);
                    String heightPixels  = calculatePixels(resolution,assetHeight,assetUnit,assetMedia);
                    confirmParams.put("height_pixels",heightPixels);
                    confirmParams.put("unitText",assetUnit);
                    confirmParams.put("unitText",RM.getString("CustomOrder", "unitLabel.") + assetUnit);
                    confirmParams.put("media",assetMedia);
                    confirmParams.put("mediaHidden",assetMediaHidden);
                    confirmParams.put("mediaText", assetMediaHidden);
                    confirmParams.put("formatHidden",assetFormatHidden);
                    confirmParams.put("fileFormatText", assetFormatHidden);
                    formatExtension = MimeTypeMapper.toExtension(asset.getCorrectName());
                }
            }else{
                formatExtension = MimeTypeMapper.toExtension(asset.getCorrectName());
                confirmParams.put("algorithm", "OrderUnalteredFormat");

            }
            // Defaults to "false" when the request has no original<i> value.
            if(  hash.get("original"+i) != null){
                originalValue = hash.get("original"+i);
            }
            confirmParams.put("original",originalValue);
            // Convertible assets with both sizes are kept, and so is every non-picture or
            // non-convertible asset. This drops only convertible pictures that lack a height or
            // width.
            if ((isPhotoshopConvertible && assetHeight != null && assetWidth != null) || !isPicture || !isPhotoshopConvertible) {
                String assetName = hash.get("name"+i);
                confirmParams.put("name", assetName);
                // The raw name put just above is replaced by the name with its extension ensured.
                assetName = createFileName(assetName, formatExtension, leaveOrigExt, origExt);
                confirmParams.put("name", assetName);
                pageParams.add(confirmParams);
            }
        }
        return pageParams;

    }
    /**
     * Checks if asset is Photoshop convertible and returns true or false
     */


    public boolean isPhotoshopConvertible(Asset asset){
        // The upper-cased file extension, or its extension type, must appear in the
        // comma-separated CustomOrder assetFileType list. Entries are split but not trimmed, so a
        // list written with spaces after the commas will not match those entries.
        final String filename = asset.getCustomFieldValue(BusinessConstants.FILE_NAME);
        final String assetFileExt = MimeTypeMapper.toExtension(filename);
        final String extensionType = ExtensionTypes.getExtensionType(assetFileExt);
        final List<String> convertibleFileFormats = new ArrayList<String>(Arrays.asList(RM.getString("CustomOrder", "assetFileType").split(",")));
        return convertibleFileFormats.contains(assetFileExt.toUpperCase()) || convertibleFileFormats.contains(extensionType);
    }

    /**
     * Only the input stream is closed here; the caller owns and closes the output stream. Any
     * IOException, including a missing file, is logged and not rethrown, so the caller cannot tell
     * a failed or partial copy from a complete one.
     */
    public void sendFile(String path, OutputStream outs) {
        try (FileInputStream fis = new FileInputStream(path)) {
            IOUtils.copy(fis, outs);
        }catch (IOException e){
            logger.error("OrderFacade: sendFile error", e);
        }
    }

    /**
     * The zip name is the orderFileName setting followed by the order id. If the setting is null
     * or empty, that value is returned with no id added.
     */
    public String getOrderZipFileName(Order order) {
        String orderName = RM.getString("Order", "orderFileName");
        if (orderName!=null && !orderName.isEmpty()){
            orderName= orderName + order.getOrderId();
        }
        return orderName;
    }


    /**
     * Each element must be either a CustomField or a CustomFieldValue, and for a value its field
     * is used. Only fields of type "Date" produce a pair: the mandatory flag, then "date_<id>".
     * For example, a mandatory date field with id 12 gives ["yes", "date_12"].
     */
    public static List<List<String>> getMandatoryCustomFields(List cfCol){
        final List<List<String>> jsArray = new ArrayList<List<String>>();

        for (Object cf: cfCol){
            final CustomField cField;
            if (cf instanceof CustomField)
                cField = (CustomField) cf;
            else
                cField = ((CustomFieldValue) cf).getCustomField();

            List<String> cell = new ArrayList<String>();
            if (cField.getType().equals("Date")){
                if (cField.isMandatory())
                    cell.add("yes");
                else
                    cell.add("no");
                cell.add("date" + "_" + cField.getId());
                jsArray.add(cell);
            }
        }
        return jsArray;
    }

    /**
     * A null or empty owner name returns null without querying the user manager.
     */
    public static User getOrderOwner(Order order){
    	if(!Strings.isNullOrEmpty(order.getOwnerName())){
    		return AirportContext.context().getUserManager().getUser(order.getOwnerName());
    	}
    	return null;
    }



}
