/*
 * Sends order download mails through CustomEmailDownloadMail to a GreenMail SMTP server on a free
 * port, and the test database is told to use that port. A user is logged in before any test, and
 * every test starts with empty mailboxes. The order helper saves a CustomOrder and writes a zip of
 * a chosen size at its PC path. The sent helper checks the envelope and both download links before
 * returning the parts, leaving each test to assert only on attachments.
 */
package se.c2.notifications.mails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import se.c2.AirportContext;
import se.c2.TestDb;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.order.Order;
import se.c2.business.order.OrderManager;
import se.c2.business.util.BusinessConstants;

class CustomEmailDownloadMailTest {
	/**
	 * A dynamic port avoids clashing with anything bound to a fixed SMTP port.
	 */
	private static final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@BeforeAll
	static void start() throws Exception {
		TestDb.create();
		smtp.start();
		// Must come after start(), since the port is known only once the server runs.
		TestDb.useSmtpPort(smtp.getSmtp().getPort());
		// The orders are made by User.getCurrentUser, and the reply-to is expected to be this
		// user's address.
		Session.login(AirportContext.context().getUserManager().getUser("bob"));
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	@BeforeEach
	void purge() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
	}

	private static Order order(String email, int zipBytes) throws Exception {
		OrderManager manager = AirportContext.context().getOrderManager();
		Order order = manager.createOrder(null, "PRINT", "CustomOrder", Map.of(), List.of(Map.of("assetId", "1")), User.getCurrentUser());
		order.setEmail(email);
		assertEquals("-1", manager.saveOrder(order));
		Path zip = Paths.get(order.getOrderPath(BusinessConstants.PLATFORM_PC));
		Files.createDirectories(zip.getParent());
		// A zero-filled file of the given size; only its length matters to the mail.
		Files.write(zip, new byte[zipBytes]);
		return order;
	}

	/** The mail's parts; the first is the body, which must carry both download links. */
	private static MimeMultipart sent(Order order, String requestedFormats) throws Exception {
		new CustomEmailDownloadMail().send(order, requestedFormats);
		// Delivery may be asynchronous, so this waits up to 5000 ms for one message before
		// reading.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("Your order #" + order.getEntityId(), mails[0].getSubject());
		assertEquals(order.getEmail(), mails[0].getAllRecipients()[0].toString());
		assertEquals("bob@example.com", mails[0].getReplyTo()[0].toString());
		MimeMultipart parts = (MimeMultipart) mails[0].getContent();
		String body = (String) parts.getBodyPart(0).getContent();
		// Both links share this base and differ only by platform and the platform-suffixed file
		// name.
		String link = "http://localhost:8080/airport/zip?orderId=" + order.getEntityId();
		assertTrue(body.contains(link + "&pf=PC&name=order_" + order.getEntityId() + "_PC.zip"), body);
		assertTrue(body.contains(link + "&pf=MAC&name=order_" + order.getEntityId() + "_MAC.zip"), body);
		return parts;
	}

	@Test
	void smallZipIsRenamedAndAttached() throws Exception {
		Order order = order("carl@example.com", 100);
		MimeMultipart parts = sent(order, "PCFormat");
		assertEquals(2, parts.getCount());
		// The attachment is named order<id>.zip, not the per-platform link name, and all 100 bytes
		// arrive unchanged.
		assertEquals("order" + order.getEntityId() + ".zip", parts.getBodyPart(1).getFileName());
		assertEquals(100, parts.getBodyPart(1).getInputStream().readAllBytes().length);
	}

	@Test
	void zipOfMaxSizeAttachmentOrAFormatWithoutZipsGivesLinksOnly() throws Exception {
		// A zip of exactly 5 × 1024 × 1024 = 5242880 bytes is not attached. An HTMLFormat request
		// attaches nothing even when the zip is small.
		assertEquals(1, sent(order("carl@example.com", 5 * 1024 * 1024), "PCFormat").getCount());
		// sent expects exactly one message, so the first mail must be cleared before the second
		// send.
		smtp.purgeEmailFromAllMailboxes();
		assertEquals(1, sent(order("carl@example.com", 100), "HTMLFormat").getCount());
	}

	@Test
	void orderWithEmptyEmailSendsNothing() throws Exception {
		// With an empty address, send returns without mailing anything.
		new CustomEmailDownloadMail().send(order("", 100), "PCFormat");
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
