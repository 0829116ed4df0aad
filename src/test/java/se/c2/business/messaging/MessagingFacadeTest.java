/*
 * Runs the messaging layer against an in-memory ActiveMQ broker that starts once for the class,
 * after the test database exists and every queue's broker URL property points at that broker.
 * Tests send through QueueManager or MessagingFacade, then browse or receive on the same queue.
 * The queues are shared by all tests, so a message left behind by one test would change what the
 * next test sees at the head of a queue.
 */
package se.c2.business.messaging;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.TestDb;
import se.c2.business.asynchronicservices.task.OrderTask;
import se.c2.business.asynchronicservices.task.Task;
import se.c2.business.asynchronicservices.task.TaskWorker;
import se.c2.business.asynchronicservices.task.ThumbnailTask;
import se.c2.business.entity.asset.Asset;
import se.c2.business.order.CompressManager;
import se.c2.business.order.Order;
import se.c2.business.order.OrderManager;
import se.c2.business.selection.SelectionResultSet;
import se.c2.business.upload.SyncFileUploadControl;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

class MessagingFacadeTest {
	private static final String URL = "vm://messaging?create=false";
	private static BrokerService broker;
	/**
	 * Read in start() from the QueueSettings resources, so the tests don't hard-code the
	 * configured queue names.
	 */
	private static String orderQueue, uploadQueue;

	@BeforeAll
	static void start() throws Exception {
		// The database must exist before the broker URL properties below can be rewritten.
		TestDb.create();
		broker = new BrokerService();
		broker.setBrokerName("messaging");
		// No persistence and no JMX, so no message store or management agent outlives the run.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		// The LIKE pattern matches the brokerURL property of every messaging queue, so all of them
		// point at the in-memory broker.
		StatementBundle url = new StatementBundle("UPDATE Properties SET propValue=? WHERE propkey LIKE 'QueueSettings.messaging.%.String.brokerURL'");
		url.addValue(URL);
		AirportContext.context().getBroker().executeQuery(url);
		// Empties the per-queue properties cache, so lookups don't use entries loaded before the
		// URL was rewritten.
		QueueManager.queuesInformation.clear();
		orderQueue = RM.getString("QueueSettings", QueueManager.ORDER_QUEUE);
		uploadQueue = RM.getString("QueueSettings", QueueManager.UPLOAD_QUEUE);
	}

	@AfterAll
	static void stop() throws Exception {
		broker.stop();
	}

	@Test
	void sendThenReceiveGivesTheTaskAndAnEmptyQueueGivesNullAfterTheTimeout() throws Exception {
		// Priority 6 is checked on the browsed message. Browsing doesn't consume the message, so
		// the receive below still gets the task.
		QueueManager.send("ChecksumQueue", new OrderTask(7, "res", "client", RM.getLocale()), 6);
		List<Message> browsed = QueueManager.browseQueueMessages("ChecksumQueue");
		assertEquals(6, browsed.get(0).getJMSPriority());
		OrderTask task = (OrderTask) QueueManager.receive("ChecksumQueue");
		assertEquals(7, task.getEntityId());
		// The queue is now empty, so the timed receive returns null once the 200 timeout passes
		// instead of blocking.
		assertNull(QueueManager.receive("ChecksumQueue", 200));
	}

	@Test
	void aSendThatCannotReachItsBrokerFailsAfterEveryAttempt() {
		Properties offline = new Properties();
		offline.put("brokerURL", "vm://offline?create=false");
		// Registers a queue whose URL names a broker that is never started, so with create=false
		// every connection to it fails.
		QueueManager.queuesInformation.put("Offline", offline);
		assertThrows(RuntimeException.class, () -> MessagingFacade.sendTask(new OrderTask(8, "res", "client", RM.getLocale()), "Offline", 4));
	}

	@Test
	void aTextMessageIsReceivedAsNull() throws Exception {
		// Sends a plain text message straight through the ActiveMQ client, bypassing QueueManager,
		// so the queue holds something that is not a serialized task.
		try (Connection con = new ActiveMQConnectionFactory(URL).createConnection()) {
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createProducer(session.createQueue("ChecksumQueue")).send(session.createTextMessage("text"));
		}
		assertNull(QueueManager.receive("ChecksumQueue"));
	}

	@Test
	void sendOrderThenOneDispatchZipsTheOrdersFilesAndKeepsItsAssets() throws Exception {
		SelectionResultSet assets = new SelectionResultSet();
		assets.addAsset(new Asset(1));
		assets.addAsset(new Asset(2));
		OrderManager orders = AirportContext.context().getOrderManager();
		// The order is created without transform parameters and then given assets 1 and 2
		// directly. saveOrder returns "-1" on success.
		Order order = orders.createOrder(null, "300", "viaWeb", Map.of(), null, AirportContext.context().getUserManager().getUser("bob"));
		order.setAssetSet(assets);
		assertEquals("-1", orders.saveOrder(order));

		new MessagingFacade().sendOrder(null, order.getOrderId(), "simpleOrder");
		assertEquals(9, QueueManager.browseQueueMessages(orderQueue).get(0).getJMSPriority());
		// The zip is checked as soon as dispatch returns, so the test relies on dispatch finishing
		// the compression before it returns.
		new TaskWorker().convert((Task) QueueManager.receive(orderQueue)).dispatch();

		try (ZipFile zip = new ZipFile(order.getOrderPath(BusinessConstants.PLATFORM_PC))) {
			assertNotNull(zip.getEntry("sunset.jpg"));
			assertNotNull(zip.getEntry("harbour.png"));
		}
		Order read = orders.getOrder(order.getOrderId());
		// After dispatch, the stored order reads back as compressed and still holds both assets.
		assertEquals(CompressManager.STATUS_COMPRESSED, read.getStatus());
		assertEquals(2, read.getAssetSet().size());
	}

	@Test
	void publicationsGoToTheOrderQueueAndOtherDeliveriesToTheUploadQueue() throws Exception {
		MessagingFacade facade = new MessagingFacade();
		facade.sendPublication(3);
		assertEquals("se.c2.business.publication.Publication", ((OrderTask) QueueManager.receive(orderQueue)).getClassType());
		// A viaWeb order goes to the upload queue, while the simpleOrder in the previous test went
		// to the order queue.
		facade.sendOrder(null, 4, "viaWeb");
		assertEquals(4, ((OrderTask) QueueManager.receive(uploadQueue)).getEntityId());
	}

	@Test
	void anUploadAndAnOrderSendOneThumbnailTaskPerAssetWithSpreadPriorities() throws Exception {
		SelectionResultSet assets = new SelectionResultSet();
		assets.addAsset(new Asset(1));
		assets.addAsset(new Asset(2));
		se.c2.business.entity.user.Session session = se.c2.business.entity.user.Session
				.login(AirportContext.context().getUserManager().getUser("admin"));
		MessagingFacade.sendThumbnailTask(new SyncFileUploadControl(assets), session, Map.of("ActionName", new String[] { "okInsert" }));

		List<Integer> priorities = new ArrayList<>();
		for (Message message : QueueManager.browseQueueMessages(uploadQueue)) {
			priorities.add(message.getJMSPriority());
		}
		// Browsing lists messages by priority: the first asset gets 9 and the second gets 4.
		assertEquals(List.of(9, 4), priorities);
		ThumbnailTask first = (ThumbnailTask) QueueManager.receive(uploadQueue);
		assertEquals(List.of("sunset.jpg", 1), List.of(first.getFileName(), first.getAssetId()));
		assertEquals(2, ((ThumbnailTask) QueueManager.receive(uploadQueue)).getAssetId());

		// An order's thumbnails go to the order queue instead, again in asset order with the first
		// asset at 9.
		Order order = new Order(5);
		order.setAssetSet(assets);
		new MessagingFacade().sendThumbnailTask(order);
		assertEquals(9, QueueManager.browseQueueMessages(orderQueue).get(0).getJMSPriority());
		assertEquals("sunset.jpg", ((ThumbnailTask) QueueManager.receive(orderQueue)).getFileName());
		assertEquals("harbour.png", ((ThumbnailTask) QueueManager.receive(orderQueue)).getFileName());
	}
}
