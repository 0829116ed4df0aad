/*
 * Fills a Velocity context with the order and mails it to the order's address from the given
 * sender. A send failure is logged and not rethrown.
 */
package se.c2.web.notifications;

import javax.mail.MessagingException;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.mail.TemplateMail;
import se.c2.business.order.CompressibleEntity;
import se.c2.util.resources.RM;

/**
 * Mails an order's notification to the order's address, with the template that the Order
 * setting NotificationTemplateMail names.
 */
public class Notifications {
	private static final Logger logger = LoggerFactory.getLogger(Notifications.class);

	public void notify(String fromEmail, CompressibleEntity order) {
		VelocityContext context = new VelocityContext();
		context.put("order", order);
		TemplateMail mail = new TemplateMail(RM.getString("Order", "NotificationTemplateMail"));
		mail.setContext(context);
		mail.setFrom(fromEmail);
		mail.addTo(order.getEmail());
		// The subject is read again from the Order section on every call: subject "Order received"
		// and entity id 12 give "Order received #12". A missing setting shows as "null".
		mail.setSubject(RM.getString("Order", "notificationSubject") + " #" + order.getEntityId());
		try {
			mail.send();
		} catch (MessagingException e) {
			// Only logged, so the caller carries on whether or not the mail went out.
			logger.error("Failed sending the notification of order " + order.getEntityId(), e);
		}
	}
}
