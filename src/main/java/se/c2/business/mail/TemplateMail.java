/*
 * Renders an HTML mail body from a class-path Velocity template and sends it over SMTP. Callers
 * set the sender, recipients, subject and context, then call send. send builds the message,
 * renders the body through render with a fresh engine, attaches the files named in the context and
 * passes the message to the JavaMail transport.
 */
package se.c2.business.mail;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.AbstractContext;
import org.apache.velocity.context.Context;

import se.c2.util.resources.RM;

/**
 * A mail whose body is a Velocity template rendered with a context, sent through the SMTP host
 * and port of the Settings section. Templates are looked up on the class path. A context value
 * under a key ending in "Attachment" is the path of a file to attach.
 */
public class TemplateMail {
	private static final String ATTACHMENT_SUFFIX = "Attachment";

	private final String templateName;
	/**
	 * Starts empty so send works without setContext; setContext replaces it whole.
	 */
	private VelocityContext context = new VelocityContext();
	private String from;
	private String replyTo;
	private final List<String> to = new ArrayList<>();
	private String subject;

	public TemplateMail(String templateName) {
		this.templateName = templateName;
	}

	public void setContext(VelocityContext context) {
		this.context = context;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public void addTo(String address) {
		to.add(address);
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void send() throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", RM.getString("Settings", "SMTPHost"));
		props.put("mail.smtp.port", RM.getString("Settings", "SMTPPort"));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(from));
		if (replyTo != null) {
			// parse takes a comma-separated list, so replyTo may name several addresses.
			message.setReplyTo(InternetAddress.parse(replyTo));
		}
		for (String address : to) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		}
		message.setSubject(subject, "UTF-8");

		MimeMultipart content = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		// The rendered body is the first part, sent as text/html in UTF-8; attachments follow it.
		body.setText(render(), "UTF-8", "html");
		content.addBodyPart(body);
		// getKeys() lists only the outer context's keys, so the chained contexts are walked too.
		Set<String> keys = new LinkedHashSet<>();
		// The walk stops at the first context that is not an AbstractContext, and the set keeps
		// one copy of a key found at several levels so its file is attached once.
		for (Context c = context; c instanceof AbstractContext; c = ((AbstractContext) c).getChainedContext()) {
			keys.addAll(Arrays.asList(c.getKeys()));
		}
		for (String key : keys) {
			// get searches the outer context before its chained ones, so the outermost value of a
			// key decides the file.
			Object path = context.get(key);
			if (key.endsWith(ATTACHMENT_SUFFIX) && path != null) {
				MimeBodyPart attachment = new MimeBodyPart();
				// The last name in the path becomes the attachment's file name; the file is read
				// only when the message is written.
				FileDataSource file = new FileDataSource(path.toString());
				attachment.setDataHandler(new DataHandler(file));
				attachment.setFileName(file.getName());
				content.addBodyPart(attachment);
			}
		}
		message.setContent(content);
		Transport.send(message);
	}

	private String render() {
		VelocityEngine engine = new VelocityEngine();
		// Only the class-path loader is registered, so templateName is a class-path resource name.
		engine.setProperty("resource.loaders", "class");
		engine.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		engine.init();
		StringWriter out = new StringWriter();
		engine.getTemplate(templateName, "UTF-8").merge(context, out);
		return out.toString();
	}
}
