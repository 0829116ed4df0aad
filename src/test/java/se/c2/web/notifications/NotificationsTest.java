/*
 * Checks OrderFacade.sendNotification against a GreenMail SMTP server on a free port. A
 * CustomOrder produces one mail with a fixed sender and the ready subject, while a viaWeb order
 * produces none. The orders are built but never saved, and mailboxes are purged before each test
 * so message counts start at zero.
 */
package se.c2.web.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import se.c2.business.order.Order;
import se.c2.business.order.OrderFacade;

class NotificationsTest {
	private static final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@BeforeAll
	static void start() throws Exception {
		TestDb.create();
		smtp.start();
		TestDb.useSmtpPort(smtp.getSmtp().getPort());
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	@BeforeEach
	void purge() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
	}

	private static Order order(String delivery, String email) {
		// Not saved, so the order exists only in memory while the notification is built from it.
		Order order = AirportContext.context().getOrderManager().createOrder(null, "PRINT", delivery, Map.of(), List.of(),
				AirportContext.context().getUserManager().getUser("bob"));
		order.setEmail(email);
		return order;
	}

	private static String sentBody(Order order) throws Exception {
		new OrderFacade().sendNotification(order);
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("Your order is ready #" + order.getEntityId(), mails[0].getSubject());
		assertEquals("orders@airport.example", mails[0].getFrom()[0].toString());
		assertEquals("bob@example.com", mails[0].getAllRecipients()[0].toString());
		// The first part of the multipart content is the text body.
		return (String) ((MimeMultipart) mails[0].getContent()).getBodyPart(0).getContent();
	}

	@Test
	void onlyACustomOrderIsNotified() throws Exception {
		// The body greets the order's maker by full name.
		assertTrue(sentBody(order("CustomOrder", "bob@example.com")).contains("Dear Bob Berg,"));
		// Purged so the count below sees only what the viaWeb order would send.
		smtp.purgeEmailFromAllMailboxes();
		new OrderFacade().sendNotification(order("viaWeb", "bob@example.com"));
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
