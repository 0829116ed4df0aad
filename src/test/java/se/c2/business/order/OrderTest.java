/*
 * Checks the order lifecycle on a test database that is rebuilt before every test. It covers
 * creation and saving with their result codes, reading back, listing, ranking, asset removal,
 * status updates and expiry. It also covers the OrderFacade helpers for form parameters, custom
 * transformation scripts and file streaming. The helpers build orders from per-asset parameter
 * maps and turn results into id lists, so assertions compare plain lists. Because each test starts
 * from a fresh database, the first saved order gets id 1000 and order counts see only that test's
 * orders.
 */
package se.c2.business.order;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.TestDb;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

class OrderTest {
	/**
	 * Obtained when JUnit builds the test instance, which happens before database() runs.
	 */
	private final OrderManager manager = AirportContext.context().getOrderManager();

	@BeforeEach
	void database() throws Exception {
		TestDb.create();
	}

	private static User user(String login) {
		return AirportContext.context().getUserManager().getUser(login);
	}

	/**
	 * Returns a mutable copy, so code under test may add keys; a bare Map.of would throw on any
	 * put.
	 */
	private static Map<String, String> asset(int id) {
		return new HashMap<>(Map.of("assetId", "" + id, "name", "file" + id));
	}

	/**
	 * Saves a PRINT order with custom field 3 set to one value and one parameter map per asset id,
	 * repeated ids included. It fails the test unless saving returns "-1".
	 */
	private Order saved(String login, String delivery, int... assetIds) {
		List<Map<String, String>> params = new ArrayList<>();
		for (int id : assetIds) {
			params.add(asset(id));
		}
		Order order = manager.createOrder(null, "PRINT", delivery, Map.of(3, List.of("Apollo")), params, user(login));
		assertEquals("-1", manager.saveOrder(order));
		return order;
	}

	/**
	 * Assets map to asset ids and every other element is cast to Order, so any other element type
	 * throws ClassCastException.
	 */
	private static List<Object> ids(Iterable<?> items) {
		List<Object> ids = new ArrayList<>();
		for (Object item : items) {
			ids.add(item instanceof Asset ? (Object) ((Asset) item).getAssetId() : ((Order) item).getOrderId());
		}
		return ids;
	}

	@Test
	void savedOrderReadsBackWithAssetsCustomFieldsAndPaths() {
		Order order = saved("bob", "viaWeb", 1, 2, 2);
		Order read = manager.getOrder(order.getOrderId());
		assertEquals(1000, read.getOrderId());
		// The asset set holds asset 2 once, while the transform parameters keep one map for each
		// of its two copies.
		assertEquals(List.of(1, 2), ids(read.getAssetSet()));
		// Each copy of an asset keeps its own parameters.
		assertEquals(List.of("file1", "file2", "file2"), read.getTransformParams().stream().map(p -> p.get("name")).toList());
		CustomFieldValue project = read.getCustomFields().getCustomFieldValues().getCustomFieldValues().get(0);
		assertEquals(List.of("Apollo"), project.getValues());
		// Of the two fields passed, only field 4 is reported, as the pair yes and date_4.
		assertEquals(List.of(List.of("yes", "date_4")), OrderFacade.getMandatoryCustomFields(List.of(project, CustomField.getInstance(4, "en"))));
		String folder = order.getFolder();
		// A viaWeb order's zip sits under /orders/web/<folder>. Platform 1 nests the same file
		// name under the system path's var/orders/web/<folder>/PC.
		assertEquals("/orders/web/" + folder + "/" + folder + ".zip", read.getZipFile());
		assertEquals(RM.getSystemPath() + "/var/orders/web/" + folder + "/PC/" + folder + ".zip", read.getOrderPath(1));
		assertEquals("Bob Berg", read.getMadeBy());
		assertEquals("bob", OrderFacade.getOrderOwner(read).getLogin());
		// The zip name is the word order followed by the order id, here order1000.
		assertEquals("order1000", new OrderFacade().getOrderZipFileName(read));
	}

	@Test
	void saveTakesTheFolderByDeliveryAndReportsFailures() throws Exception {
		assertTrue(manager.getOrder(saved("carl", "viaPost", 3).getOrderId()).getZipFile().startsWith("/orders/post/"));
		// An order without asset parameters is refused with code 7.
		assertEquals("7", manager.saveOrder(manager.createOrder(null, "WEB", "viaPost", Map.of(), null, user("bob"))));
		// With the web directory setting deleted, saving a viaWeb order fails with code 8. Neither
		// failed order is stored, so only the first one is listed.
		AirportContext.context().getBroker().executeQuery(new StatementBundle("DELETE FROM Properties WHERE propkey='Settings.OrderWebDirectory'"));
		assertEquals("8", manager.saveOrder(manager.createOrder(null, "WEB", "viaWeb", Map.of(), List.of(asset(1)), user("bob"))));
		assertEquals(1, manager.getAllOrders().getListResult().size());
	}

	@Test
	void ordersAreListedByLoginByMakerAndByAsset() {
		Order bobs = saved("bob", "viaWeb", 1, 2);
		Order carls = saved("carl", "viaWeb", 3);
		List<Object> bobsIds = List.of(bobs.getOrderId());
		assertEquals(bobsIds, ids(manager.getOrderCollection("bob").getListResult()));
		// A facade on that user's session lists the same orders as getOrderCollection for the same
		// login.
		assertEquals(bobsIds, ids(new OrderFacade(Session.login(user("bob")), null).getOrderCollectionByLogin().getListResult()));
		assertEquals(List.of(carls.getOrderId()), ids(manager.getOrdersWithAssets(List.of(3)).getListResult()));
		assertEquals(2, manager.getAllOrders().getListResult().size());
	}

	@Test
	void topTenPutsTheMostOrderedAssetFirst() {
		// Copies of asset 1 in one order count once.
		Order order = saved("bob", "viaWeb", 1, 1, 1, 2);
		saved("carl", "viaWeb", 2);
		// Asset 2 is in two orders and asset 1 in one, so asset 2 ranks first despite asset 1's
		// three copies.
		assertEquals(List.of(2, 1), ids(manager.getAssetsTopTen()));
		assertTrue(manager.orderContainsAsset(1, order.getOrderId()));
		assertFalse(manager.orderContainsAsset(3, order.getOrderId()));
	}

	@Test
	void deletedAssetsLeaveEveryOrder() {
		Order order = saved("bob", "viaWeb", 1, 2);
		Order other = saved("carl", "viaWeb", 1);
		// Asset 1 leaves both orders. The second order stays readable, with an empty asset set.
		OrderManager.deleteAssets(List.of(1));
		assertEquals(List.of(2), ids(manager.getOrder(order.getOrderId()).getAssetSet()));
		assertEquals(0, manager.getOrder(other.getOrderId()).getAssetSet().size());
	}

	@Test
	void statusUpdateOfAnExistingOrderStoresItsNewAssetRows() throws Exception {
		Integer id = saved("bob", "viaWeb", 1, 2).getOrderId();
		// Builds an order object for the existing id that carries only asset 2's parameters. The
		// status update stores those rows, so asset 1 is gone on read-back.
		Order order = manager.createOrder(id.toString(), null, null, Map.of(), List.of(asset(2)), null);
		manager.updateEntityStatus("compressed", order);
		assertEquals("compressed", manager.getOrder(id).getStatus());
		assertEquals(List.of(2), ids(manager.getOrder(id).getAssetSet()));
	}

	@Test
	void anOrderExpiresAfterTheTimeOutUnlessItIsZero() throws Exception {
		Order order = new Order(1);
		long day = 86400000L;
		// 29 days is within the timeout and 31 days is past it. The finish day of an order made 29
		// days ago is tomorrow, which is 30 days after the order date.
		order.setOrderDate(System.currentTimeMillis() - 29 * day);
		assertFalse(order.isExpired());
		assertEquals(java.time.LocalDate.now().plusDays(1).toString(), manager.orderFinishDay(order.getOrderDate()).displayDate());
		order.setOrderDate(System.currentTimeMillis() - 31 * day);
		assertTrue(order.isExpired());
		// A timeout of 0 turns expiry off, so even the 31-day-old order is not expired.
		AirportContext.context().getBroker().executeQuery(new StatementBundle("UPDATE Properties SET propValue='0' WHERE propkey='Settings.OrderTimeOut'"));
		assertFalse(order.isExpired());
	}

	@Test
	void orderAssetsJoinTheActiveSelectionOnlyWhenAddingToTheOrder() {
		String id = saved("bob", "viaWeb", 1).getOrderId().toString();
		Session session = Session.login(user("bob"));
		session.getActiveSelection().addAsset(new Asset(2));
		OrderFacade facade = new OrderFacade(session, null);
		// AddToOrder merges the order's assets with the session's active selection. EditOrder
		// gives only the order's assets, and a null action gives only the selection.
		assertEquals(List.of(1, 2), ids(facade.getOrderAssets("AddToOrder", id)));
		assertEquals(List.of(1), ids(facade.getOrderAssets("EditOrder", id)));
		assertEquals(List.of(2), ids(facade.getOrderAssets(null, id)));
	}

	@Test
	void advancedOrderParametersGivePixelsByUnitMediaAndResolution() {
		Map<String, String> form = new HashMap<>();
		String[] rows = { "1,100,50,1,PRINT,sunset", "1,2,1,2,ORIGINAL,Big.JPG", "2,640,480,0,WEB,harbour", "3,,,,,report" };
		for (int i = 0; i < rows.length; i++) {
			// The -1 limit keeps trailing empty fields, so the last row still yields six values
			// and indexing by k stays in range.
			String[] v = rows[i].split(",", -1);
			String[] keys = { "assetId", "width", "height", "unitText", "media", "name" };
			for (int k = 0; k < keys.length; k++) {
				if (!v[k].isEmpty()) {
					// Keys carry the row index, so the first row's width is stored as width0.
					// Empty values are skipped, so the last row sets only an asset id and a name.
					form.put(keys[k] + i, v[k]);
				}
			}
		}
		// Only the first row asks for the original.
		form.put("original0", "true");
		List<Map<String, String>> params = new OrderFacade().setAssetListParameters("confirm", form);
		assertEquals(List.of("true", "false", "false", "false"), params.stream().map(p -> p.get("original")).toList());
		// Row 0 (100x50, unit 1, PRINT) gives 1181x590 pixels. Row 1 (2x1, unit 2, ORIGINAL) gives
		// 600x300. Row 2 (unit 0) keeps 640x480. Names without an extension come back with one.
		assertEquals(List.of("1181x590 sunset.jpg", "600x300 Big.JPG", "640x480 harbour.png"),
				params.subList(0, 3).stream().map(p -> p.get("width_pixels") + "x" + p.get("height_pixels") + " " + p.get("name")).toList());
		assertEquals("report.pdf", params.get(3).get("name"));
		// A row with no size or media falls back to the unaltered-format algorithm, and its name
		// gains .pdf.
		assertEquals("OrderUnalteredFormat", params.get(3).get("algorithm"));
	}

	@Test
	void customTransformationFileIsRewrittenWhereItExists() throws Exception {
		// Only the en folder is made beforehand, so the rewrite happens only where a file exists
		// and no sv folder is created.
		Path en = Paths.get(RM.getApplicationPath(), "js", "en", "customTransformation.js");
		Files.createDirectories(en.getParent());
		Files.writeString(en, "");
		OrderFacade facade = new OrderFacade();
		facade.createCustomTransformationJsFile(List.of("en", "sv"), null);
		assertTrue(Files.readString(en).contains("\"RESOLUTION.PRINT\": \"300\""));
		assertFalse(Files.exists(en.getParent().resolveSibling("sv")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The streamed byte count must equal the file size, so the whole file is copied.
		facade.sendFile(en.toString(), out);
		assertEquals(Files.size(en), out.size());
	}
}
