/*
 * Persists and queries orders through the broker held by AirportContext. New orders take their ids
 * from IdentifierRegistry. saveOrder writes the order row, then its asset rows, then its custom
 * fields. Lookups fill an OrderCollection or AssetOrder, with a parameter map choosing the query.
 * Save and update report string codes: "-1" for success, "7" for not saved, "8" for folder not
 * set, and "errorOM3" for an update failure. The query methods return null on failure. The class
 * also implements the CompressManager hooks for status updates, entity retrieval and
 * notifications.
 */
package se.c2.business.order;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.customfieldvalue.CustomFieldValueCollection;
import se.c2.business.entity.user.User;
import se.c2.business.genericcfcollectionlink.Bucket;
import se.c2.business.genericcfcollectionlink.OrderCFCollectionLink;
import se.c2.business.results.AssetSet;
import se.c2.business.util.CMDate;
import se.c2.business.util.IdentifierRegistry;
import se.c2.exceptions.cache.CacheException;
import se.c2.util.resources.RM;
import se.c2.web.notifications.Notifications;

/**
 * Operates with orders: creates them and retrieves information from/saves
 * information in the persistent repository.
 */
public class OrderManager extends CompressManager {



    private static final Logger logger = LoggerFactory.getLogger(OrderManager.class.getName());




    /**
     * Synchronized on the class, so calls made through this method are never interleaved.
     */
    private static synchronized Integer getNextOrderId() {
        return IdentifierRegistry.getNextIdentificator("orderIdRoot");
    }


    /* implements the abstract method
     */
    @Override
    public void updateEntityStatus(String status, CompressibleEntity entity) throws Exception {
        // A null entity is ignored. Otherwise the status is set, and the order and its asset rows
        // are persisted. Any result other than "-1" becomes an exception carrying that code, and
        // the cast requires the entity to be an Order.
        if (entity != null) {
            entity.setStatus(status);
            String result = updateOrder((Order) entity);
            if (!"-1".equals(result)) {
                throw new Exception("Failed updating the status of order " + entity.getEntityId() + ": " + result);
            }
        }
    }

    /* implements the abstract method */
    @Override
    public Notifications getNotifications(){
        return new Notifications();
    }

    /**
     * Updates the order's status and its asset rows in persistent storage.
     */
    private String updateOrder(Order order) {
        // "-1" is returned on success and also for a null order. The order row is written before
        // the asset rows, so if the second write fails the first one stays.
        String result = "-1";
        try {
            if (order !=null){
                AirportContext.context().getBroker().updateObject(order, null);
                AirportContext.context().getBroker().updateObject(order.getAssetOrder(), null);
            }
        } catch (SQLException sqle) {
            logger.error("Failed updating order.", sqle);
            result = "errorOM3";
        }
        return result;
    }

    /**
     * Saves the order in persistent storage.
     */
    public String saveOrder(Order order) {
        String folderId;
        try {

            //Set the order date to current date.
            CMDate orderDate = new CMDate(System.currentTimeMillis());
            // The order date is stamped with the current time before anything is written.
            order.setOrderDate(orderDate);

            // determine the BASE folder to write the zip file to,
            final String orderKey = getOrderKey(order);
            // The settings key depends on the delivery type (see getOrderKey). A missing value
            // returns "8", and a non-numeric value reaches the NumberFormatException handler,
            // which also returns "8".
            folderId =  RM.getString("Settings",  orderKey);
            if (folderId == null) return "8";  // orderFolderNotSet
            order.setBaseFolder(new Integer(folderId));
            // create a random folder for the order in the base folder
            order.setFolder(randomString());

            //Save order in persistent storage.
            boolean ok = AirportContext.context().getBroker().saveObject(order, null);
            if (!ok) return "7"; //orderNotSaved
            //Save asset order rows
            ok = AirportContext.context().getBroker().saveObject(order.getAssetOrder(), null);
            // Custom fields are saved only after both the order row and the asset rows have
            // succeeded.
            if (ok) {
                order.saveAllCustomFields();
                return "-1";
            }

            // When the asset rows fail, the order row is deleted again so no order is left without
            // its assets. An SQLException raised by this delete also yields "7".
            AirportContext.context().getBroker().deleteObject(order, null);
            return "7"; //orderNotSaved
        } catch (NumberFormatException exception) {
            logger.error("Failed saving order.", exception);
            return "8"; // orderFolderNotSet
        } catch (SQLException exception) {
            logger.error("Failed saving order.", exception);
            return "7"; //orderNotSaved
        }

    }

    private String getOrderKey(Order order){
        String key = "OrderPostDirectory";
        // "viaWeb", "CustomOrder" and "CustomOrderNoZip" use the web directory, and every other
        // delivery uses the post directory.
        if (order.getDelivery().equals("viaWeb") || order.getDelivery().equals("CustomOrder") || order.getDelivery().equals("CustomOrderNoZip") ){// via web
            key = "OrderWebDirectory";
        }
        return key;

    }

    public CMDate orderFinishDay(CMDate begin) {
        long orderStartTime = begin.getTime();
        // OrderTimeOut is a count of days and defaults to "0", which returns the start instant
        // itself. For example, a timeout of 14 gives the same time of day 14 days later. A
        // non-numeric setting throws NumberFormatException.
        Integer timeOut = Integer.parseInt(RM.getString("Settings",
                "OrderTimeOut", "0"));
        // number of days for order waiting before cancelled
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(orderStartTime));
        cal.add(Calendar.DATE, timeOut);
        return new CMDate(cal.getTimeInMillis());
    }

    /**
     * Creates a new order with the next available id.
     */
    public Order createOrder() {
        Integer nextOrderIdAvailable = getNextOrderId();

        return new Order(nextOrderIdAvailable);
    }

    public Order createOrder(String orderId, String resolution, String delivery, Map<Integer, List<String>> customFieldValues, List<Map<String, String>> transformParams, User user){

        Order order = null;

        // With an id, the stored order is loaded and the resolution, delivery and user arguments
        // are ignored. Without one, a fresh order is filled from the user, but only when the user
        // and the user's name are non-null. In both cases the custom fields and transform
        // parameters are replaced.
        if (orderId!=null){
            order = retrieveOrder(new Integer(orderId));
        }else{

            order = createOrder();
            if (user!=null && user.getName() !=null){
                order.setCompanyName( user.getCompany() );
                order.setResolution(resolution);
                order.setDelivery(delivery);
                order.setLogin(user.getLogin());
                order.setEmail(user.getEmail());
                order.setOwnerName(user.getName());
            }
        }


        order.setCustomFields(getOrderCustomFields(order, customFieldValues));
        order.setTransformParams(transformParams);
        return order;
    }

    private OrderCFCollectionLink getOrderCustomFields(Order order, Map<Integer, List<String>> customFieldValues) throws CacheException{

       // Each map key is a custom field id and each value is its list of values. Fields are looked
       // up in the current locale's language. If one value fails, its stack trace is printed and
       // the remaining entries are still set.
       OrderCFCollectionLink orderCF  = new OrderCFCollectionLink(order.getOrderId());

       CustomFieldValueCollection ordCFValues = orderCF.getCustomFieldValues();

       for (Map.Entry<Integer, List<String>> entry: customFieldValues.entrySet()){
            CustomField cf = CustomField.getInstance(entry.getKey(), RM.getLocale().getLanguage());
            try {
                CustomFieldValue cfValue = CustomFieldValue.getInstance(Bucket.ORDER, cf, -1, entry.getValue());
                ordCFValues.setCustomFieldValue(cfValue);
            }
            catch (Exception e){
                e.printStackTrace();
            }
       }
       return orderCF;
    }


    public OrderCollection getAllOrders() {
        OrderCollection oc = new OrderCollection();
        try {
            // Unlike the other lookups, the broker's return value is not checked here; only an
            // SQLException leads to null.
            AirportContext.context().getBroker().retrieveObject(oc, null);
        } catch (SQLException sqlexception) {
            oc = null;
            logger.error("Failed retrieving all orders.", sqlexception);
        }
        return oc;
    }

    OrderCollection getOrdersWithAssets(List<Integer> assetIds) {
        OrderCollection oc = new OrderCollection();
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("assetId", assetIds);
            // Any return other than 1 is treated as failure and yields null.
            int ok = AirportContext.context().getBroker().retrieveObject(oc, param);
            if (ok != 1) oc = null;
        } catch (SQLException sqlexception) {
            oc = null;
            logger.error("Failed retrieving orders containing specified assets.", sqlexception);
        }
        return oc;
    }

    public static void deleteAssets(List<Integer> assets) {
        // Delegates to the context's OrderManager instance, so callers need no instance of their
        // own.
        AirportContext.context().getOrderManager().deleteAssetsFromOrders(assets);
    }

    void deleteAssetsFromOrders(List<Integer> assetIds) {
        AssetOrder assetOrder = new AssetOrder();
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            // The "ALL_ASSETS" parameter removes asset rows for the listed assets across all
            // orders. Failures are only logged, so the caller gets no signal.
            param.put("ALL_ASSETS", assetIds);
            AirportContext.context().getBroker().deleteObject(assetOrder, param);
        } catch (SQLException sqlexception) {
            logger.error("Failed deleting orders containing specified assets.", sqlexception);
        }

    }

    /**
     * Returns a collection with all the orders stored in the persistent repository
     * for the login whose name is received by parameter.
     */
    public OrderCollection getOrderCollection(String login) {
        OrderCollection result = new OrderCollection();
        try {
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("login", login);
            int ok = AirportContext.context().getBroker().retrieveObject(result, parameters);
            if (ok != 1)  result = null;
        } catch (SQLException sqlexception) {
            result = null;
            logger.error("Failed retrieving orders for login.", sqlexception);
        }
        return result;
    }

    /**
     * Return orderCollection created by the login user
     */
    OrderCollection getOrdersCreatedBy(String login) {
        OrderCollection result = new OrderCollection();
        try {
            Map<String, Object> parameters = new HashMap<String, Object>();
            // The login is matched against the owner name column, not the login column used by
            // getOrderCollection.
            parameters.put("ownerName", login);
            int ok = AirportContext.context().getBroker().retrieveObject(result, parameters);
            if (ok != 1)  result = null;
        } catch (SQLException sqlexception) {
            result = null;
            logger.error("Failed retrieving orders created by login.", sqlexception);
            sqlexception.printStackTrace();
        }

        return result;
    }

    @Override
    public CompressibleEntity retrieveEntity(Integer entityId) {
        return retrieveOrder(entityId);
    }

    /**
     * Retrieves the order with the specified id from the persistent repository.
     */
    Order retrieveOrder(Integer orderid) {
        // The order row is loaded first, then its asset rows, which are attached to the order. An
        // SQLException from either step returns null. The broker's return value is not checked at
        // this point.
        Order order = new Order(orderid);
        try {
            AirportContext.context().getBroker().retrieveObject(order, null);
            AssetOrder assetOrder = new AssetOrder(orderid);
            AirportContext.context().getBroker().retrieveObject(assetOrder, null);
            order.setAssetsOrder(assetOrder);
        } catch (SQLException sqlexception) {
            order = null;
            logger.error("Failed retrieving order by id.", sqlexception);
        }
        return order;
    }

    /**
     * Public entry point to the package-private retrieveOrder.
     */
    public Order getOrder(Integer id){
        return retrieveOrder(id);
    }

    public AssetSet getAssetsTopTen() {
        AssetSet result = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The "TOPTEN" parameter selects the query, and the AssetOrder is created with no order id
        // because it is not tied to one order.
        parameters.put("TOPTEN", "TOPTEN");
        AssetOrder assetOrder = new AssetOrder(null);
        try {
            AirportContext.context().getBroker().retrieveObject(assetOrder, parameters);
            result = assetOrder.getAssetSet();
        } catch (SQLException sqlexception) {
            result = null;
            logger.error("Failed retrieving top ten orders.", sqlexception);
        }
        return result;

    }

    public boolean orderContainsAsset(int assetId, Integer orderId) {
        boolean result = false;
        AssetOrder assetOrder = new AssetOrder(orderId);
        try {
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("assetId", assetId);
            int exists=AirportContext.context().getBroker().retrieveObject(assetOrder, parameters);
            // True only when the broker reports exactly 1 for this order and asset. An
            // SQLException also gives false, so a failed query looks the same as the asset being
            // absent.
            result= exists==1;
        } catch (SQLException sqlexception) {
            result = false;
            logger.error("Failed checking if order" + orderId + " contains asset " + assetId, sqlexception);
        }
        return result;
    }
}
