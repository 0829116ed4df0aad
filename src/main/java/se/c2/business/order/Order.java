/*
 * Represents one order: customer and delivery details, status, login and password, and the folder
 * its files are delivered to. It also builds the SQL statements that store, read, delete and
 * update the order's row in CMOrder. The selected assets and their per-copy transform parameters
 * are handled by an AssetOrder, which this class creates when needed. Delivery URLs and network
 * paths are built from a FileRepository base folder and the order's own folder name. Expiry is
 * worked out from the order date and the OrderTimeOut setting.
 */
package se.c2.business.order;

import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.filerepository.FileRepository;
import se.c2.business.entity.user.User;
import se.c2.business.genericcfcollectionlink.OrderCFCollectionLink;
import se.c2.business.results.AssetSet;
import se.c2.business.util.CMDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

public class Order implements CompressibleEntity {
  private Integer orderId;
  /**
   * Holds the asset selection and transform parameters. getAssetSet and getTransformParams read it
   * directly, so one of the setters must have created it first.
   */
  private AssetOrder assetsOrder;
  private CMDate orderDate;
  private final String protocol = "http";
  private String companyName;
  private String ownerName;
  private String phone;
  private String email;
  private String resolution;
  private String delivery;
  private String instructions;
  private String status;
  private FileRepository baseFolder;
  private String folder;
  private String login;
  private String passwd;
  private String name;
  /**
   * Stored in the zipIt column. It defaults to 1 in both constructors and is only changed by
   * setCompressFile or a loaded row.
   */
  private int compressFile = 1;
  private OrderCFCollectionLink custFieldsValues;
  private static Logger logger = LoggerFactory.getLogger(Order.class.getName());

  public Order() {
  }

  /**
   * Unlike the no-argument constructor, this one sets every text field to an empty string, so
   * getters and save do not meet nulls. It also creates the custom-field link for this id.
   */
  public Order(Integer orderId) {
    this.orderId = orderId;

    companyName = "";
    ownerName = "";
    phone = "";
    email = "";
    resolution = "";
    delivery = "";
    instructions = "";
    status = "";
    baseFolder = null;
    folder = "";
    login = "";
    passwd = "";
    name = "";

    custFieldsValues = new OrderCFCollectionLink(this.orderId);
  }

  public Object[] getId() {
    // Wraps the single key column as an array, which is the shape expected for composite keys.
    return new Integer[] { orderId };
  }

  public Integer getOrderId() {
    return orderId;
  }

  @Override
  public Integer getEntityId() {
    return orderId;
  }

  public AssetOrder getAssetOrder() {
    return assetsOrder;
  }

  public void setAssetsOrder(AssetOrder assetOrder) {
    assetsOrder = assetOrder;
  }

  @Override
  public AssetSet getAssetSet() {
    return assetsOrder.getAssetSet();
  }

  public void setAssetSet(AssetSet assetSet) {
    // Always replaces any existing AssetOrder, which drops transform parameters set earlier, so
    // call this before setTransformParams.
    assetsOrder = new AssetOrder(orderId);
    assetsOrder.setAssets(assetSet);
  }

  public CMDate getOrderDate() {
    return orderDate;
  }

  public Date getDate() {
    // Throws NullPointerException if no order date has been set.
    return new Date(orderDate.getTime());
  }

  public String getOrderStringDate() {
    return getOrderDate().displayDate();
  }

  public void setOrderDate(long date) {
    orderDate = new CMDate(date);

  }

  @Override
  public String getMadeBy() {
    if ((ownerName != null) && (!ownerName.isEmpty())) {
      // Resolves the stored owner login to the user's display name. An empty or null owner gives
      // "" without any lookup.
      User u = AirportContext.context().getUserManager().getUser(ownerName);
      return u.getName();
    }
    return "";

  }

  public void setOrderDate(CMDate date) {
    orderDate = date;
  }

  @Override
  public String getCompanyName() {
    return companyName;
  }

  public void setCompanyName(String company) {
    companyName = company;
  }

  @Override
  public String getOwnerName() {
    return ownerName;
  }

  public void setOwnerName(String owner) {
    ownerName = owner;
  }

  @Override
  public String getPhoneNumber() {
    return phone;
  }

  public void setPhoneNumber(String phone) {
    this.phone = phone;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String newName) {
    name = newName;
  }

  @Override
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  @Override
  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }

  @Override
  public String getDelivery() {
    return delivery;
  }

  public void setDelivery(String delivery) {
    this.delivery = delivery;
  }

  @Override
  public String getInstructions() {
    return instructions;
  }

  public void setInstructions(String instructions) {
    this.instructions = instructions;
  }

  @Override
  public String getStatus() {
    return status;
  }

  @Override
  public void setStatus(String status) {
    this.status = status;
  }

  @Override
  public String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  @Override
  public String getPassword() {
    return passwd;
  }

  public void setPassword(String passwd) {
    this.passwd = passwd;
  }

  @Override
  public int getCompressFile() {
    return compressFile;
  }

  public void setCompressFile(int compress) {
    compressFile = compress;
  }

  @Override
  public void setTransformParams(List<Map<String, String>> params) {
    // Unlike setAssetSet, this keeps an existing AssetOrder, so assets set before stay in place.
    if (assetsOrder == null) {
      assetsOrder = new AssetOrder(orderId);
    }

    assetsOrder.setParameters(params);
  }

  @Override
  public List<Map<String, String>> getTransformParams() {
    return assetsOrder.getParameters();
  }

  @Override
  public String getFolderURL() {
    // Repeats the folder name, so base "files" and folder "A12" give "files/A12/A12".
    return getBaseFolder().getRelativePathURL() + "/" + getFolder() + "/" + getFolder();
  }

  @Override
  public String getUNCFolder() {
    logger.debug("getBaseFolder() : " + getBaseFolder());
    String path = getBaseFolder().getAbsoluteUNC() + getFolder();

    logger.debug(" UNCfolder path: " + path);
    return path;
  }

  public String getZipFile() {
    // No separator is added after the base path, so base "files/" and folder "A12" give
    // "files/A12/A12.zip". getPCZipFile adds a "PC" level, giving "files/A12/PC/A12.zip".
    return getBaseFolder().getRelativePathURL() + getFolder() + "/" + getFolder() + ".zip";
  }

  public String getPCZipFile() {
    return getBaseFolder().getRelativePathURL() + getFolder() + "/" + "PC" + "/" + getFolder() + ".zip";
  }

  public String getOrderPath(Integer platform) {
    String dir = "/PC";

    // The directory is fixed to "/PC" whatever platform is passed, and it is joined to the file
    // name with RM.SEPARATOR.
    return getBaseFolder().getAbsoluteUNC() + getFolder() + dir + RM.SEPARATOR + getFolder() + ".zip";
  }

  public void setBaseFolder(Integer folderId) {
    logger.debug("method setBaseFolder, folderId: " + folderId);
    if (folderId != null) {
      // A null id clears the base folder. After that, the path getters and save throw
      // NullPointerException when they reach getBaseFolder().
      baseFolder = AirportContext.context().getFileRepositoryManager().getFileRepository(folderId);
    } else {
      baseFolder = null;
    }
  }

  private FileRepository getBaseFolder() {
    return baseFolder;
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }

  @Override
  public String getFolder() {
    return folder;
  }

  public boolean isExpired() {
    final long DAY = 86400000;
    // The setting defaults to "0"; a value that is not an integer throws NumberFormatException.
    Integer timeOutInDays = Integer.parseInt(RM.getString("Settings", "OrderTimeOut", "0"));
    long orderTime;
    long dif;
    float delta;
    float upperBound;

    if (getOrderDate() != null) {
      orderTime = getOrderDate().getTime();

      dif = System.currentTimeMillis() - orderTime;

      // a timeout of 0 days means orders never expire
      if (timeOutInDays != 0) {
        // The product is computed as a long and then held in a float. For a 3-day timeout the
        // bound is 259,200,000 ms, so an order 260,000,000 ms old has delta 800,000 > 0 and is
        // expired.
        upperBound = DAY * timeOutInDays;

        delta = dif - upperBound;

        if (delta > 0) {
          return true;
        }

      }

    }

    // Orders without a date, or with a zero timeout, are never expired, and so is an order whose
    // age is not past the bound.
    return false;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  @Override
  public Enumeration<Asset> assets() {
    if (assetsOrder != null) {
      return assetsOrder.getAssets();
    } else {
      return null;

    }
  }

  @Override
  public StatementBundle save() {
    StatementBundle stmt = new StatementBundle();
    // Sixteen columns and sixteen placeholders, bound below in the same order. orderDate and
    // baseFolder must both be set, or the binding throws.
    stmt.appendSql(" INSERT INTO CMOrder  (orderId,orderDate,companyName,ownerName,phone,email,resolution,login,passwd,basefolder,folder,delivery,instructions,status,name,zipIt)");
    stmt.appendSql(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

    stmt.addValue(orderId);
    stmt.addValue(orderDate.getJavaSqlDate());
    stmt.addValue(companyName);
    stmt.addValue(ownerName);
    stmt.addValue(phone);
    stmt.addValue(email);
    stmt.addValue(resolution);
    stmt.addValue(login);
    stmt.addValue(passwd);
    stmt.addValue(getBaseFolder().getFolderId());
    stmt.addValue(getFolder());
    stmt.addValue(delivery);
    stmt.addValue(instructions);
    stmt.addValue(status);
    stmt.addValue(name);
    stmt.addValue(compressFile);

    logger.debug("Order save.. result--> " + stmt.getSQL());
    return stmt;
  }

  @Override
  public StatementBundle retrieve() {
    StatementBundle stmt = null;

    // Without an id no statement is built, and the logged and returned value is null.
    if (orderId != null) {
      stmt = new StatementBundle();
      stmt.appendSql("SELECT * FROM [CMOrder]  WHERE orderId=?");
      stmt.addValue(orderId);
    }
    logger.debug("Order.Retrieve(): " + stmt);
    return stmt;
  }

  @Override
  public StatementBundle delete() {
    StatementBundle stmt = null;

    if (orderId != null) {
      stmt = new StatementBundle();
      stmt.appendSql(" DELETE FROM [CMOrder] WHERE orderId=?");
      stmt.addValue(orderId);
    }

    logger.debug("Order.Delete(): " + stmt);
    return stmt;
  }

  @Override
  public StatementBundle retrieve(Map parameters) {
    StatementBundle stmt = null;
    Object loginParam = parameters.get("login");
    String login = loginParam != null ? loginParam.toString() : null;
    // Login is required to build any query. A non-empty passwd narrows the match further, and an
    // empty one leaves the query on login alone.
    if ((login != null) && (!login.isEmpty())) {
      stmt = new StatementBundle();
      stmt.appendSql("SELECT * FROM [CMOrder] WHERE login=?");
      stmt.addValue(login);

      Object passwd = parameters.get("passwd");
      if ((passwd != null) && (!(passwd.equals("")))) {
        stmt.appendSql(" AND passwd=?");
        stmt.addValue(passwd.toString());
      }
    }

    logger.debug("Order.Retrieve(params): " + stmt);
    return stmt;
  }

  /*
   * (non-Javadoc)
   * 
   * @see se.c2.data.access.PersistentObject#setRowSet(se.c2.data.access. RowSet)
   */
  @Override
  public void setRowSet(RowSet rowset) {
    if (rowset != null) {

      logger.debug("Order [Hits] = " + rowset.rowsCount());

      if (!rowset.isEmpty()) {

        try {

          // Only the current row is read. All columns except orderDate are cast to String, so a
          // row set returning other types makes these casts throw.
          String dborderId = (String) rowset.getElement("orderId");

          String dbownerName = (String) rowset.getElement("ownerName");
          String dbcompanyName = (String) rowset.getElement("companyName");
          String dbdelivery = (String) rowset.getElement("delivery");
          String dbemail = (String) rowset.getElement("email");
          String dbinstruction = (String) rowset.getElement("instructions");
          Object dborderDate = rowset.getElement("orderDate");
          String dbphone = (String) rowset.getElement("phone");
          String dbresolution = (String) rowset.getElement("resolution");
          String dbstatus = (String) rowset.getElement("status");
          String dblogin = (String) rowset.getElement("login");
          String dbpasswd = (String) rowset.getElement("passwd");
          String dbfolder = (String) rowset.getElement("folder");
          String dbbasefolder = (String) rowset.getElement("basefolder");
          String dbName = (String) rowset.getElement("name");
          String dbzip = (String) rowset.getElement("zipit");

          // A missing id leaves the current orderId unchanged.
          if (dborderId != null) {

            orderId = new Integer(dborderId);

          } else {
            System.out.println("OrderId is null");
          }

          if (dbownerName != null) {
            setOwnerName(dbownerName);
          }

          if (dbcompanyName != null) {
            setCompanyName(dbcompanyName);
          }
          if (dbdelivery != null) {
            setDelivery(dbdelivery);
          }
          if (dbemail != null) {
            setEmail(dbemail);
          }
          if (dbinstruction != null) {
            setInstructions(dbinstruction);
          }
          if (dborderDate != null) {
            // Accepts either epoch milliseconds as a Long or a CMDate object; any other type
            // throws ClassCastException.
            if (dborderDate instanceof Long) {
              setOrderDate(((Number) dborderDate).longValue());
            } else {
              setOrderDate((CMDate) dborderDate);
            }
          }

          if (dbName != null) {
            setName(dbName);
          }

          if (dbphone != null) {
            setPhoneNumber(dbphone);
          }

          if (dbresolution != null) {
            setResolution(dbresolution);
          }

          if (dbstatus != null) {
            setStatus(dbstatus);
          }

          if (dblogin != null) {
            setLogin(dblogin);
          }

          if (dbpasswd != null) {
            setPassword(dbpasswd);
          }

          if (dbfolder != null) {
            setFolder(dbfolder);
          }

          if (dbbasefolder != null) {
            setBaseFolder(new Integer(dbbasefolder));
          }

          if (dbzip != null) {
            setCompressFile(new Integer(dbzip));
          }

        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void setCustomFields(OrderCFCollectionLink cfc) {
    custFieldsValues = cfc;
  }

  public OrderCFCollectionLink getCustomFields() {
    // Created on first use, for when the no-argument constructor left it null. It then uses the
    // orderId current at that moment.
    if (custFieldsValues == null) {
      custFieldsValues = new OrderCFCollectionLink(getOrderId());
    }
    return custFieldsValues;
  }

  void saveAllCustomFields() {
    getCustomFields().saveAllOwnCustomFieldValues();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).toString();
  }

  @Override
  public StatementBundle save(Map parameters) {
    return null;
  }

  @Override
  public StatementBundle delete(Map parameters) {
    return null;
  }

  @Override
  public StatementBundle update() {
    // Writes only the status column; every other field changed in memory stays as it was in the
    // database.
    StatementBundle stmt = new StatementBundle();
    stmt.appendSql(" UPDATE [CMOrder] SET status=? WHERE orderId=?;");
    stmt.addValue(status);
    stmt.addValue(orderId);
    return stmt;
  }

  @Override
  public StatementBundle update(Map parameters) {
    return null;
  }

}
