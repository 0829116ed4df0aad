/*
 * Wraps one ActiveMQ connection and session around a single named queue. setParameters must run
 * first, because it opens the connection, session and queue that the other methods use. close
 * releases the connection. Each send and receive opens its own producer or consumer and closes it
 * before returning.
 */
package se.c2.util.messaging.activemq;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

import se.c2.util.messaging.MessageQueue;

/**
 * A MessageQueue over ActiveMQ. Its parameter brokerURL names the broker; object messages are
 * trusted for the project's packages and java.lang / java.util.
 */
public class ActiveMQ implements MessageQueue {
	private Connection connection;
	private Session session;
	private Queue queue;

	@Override
	public void setParameters(String queueName, Properties parameters) throws JMSException {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(parameters.getProperty("brokerURL"));
		factory.setTrustedPackages(Arrays.asList("se.c2", "java.lang", "java.util"));
		connection = factory.createConnection();
		// A JMS connection delivers no messages to consumers until it is started, so without this
		// call receive would only wait.
		connection.start();
		// Non-transacted with auto acknowledge: a message counts as consumed as soon as receive
		// hands it back.
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		queue = session.createQueue(queueName);
	}

	@Override
	public QueueBrowser queueBrowser() throws JMSException {
		return session.createBrowser(queue);
	}

	@Override
	public void send(Serializable object, int priority) throws JMSException {
		try (MessageProducer producer = session.createProducer(queue)) {
			// Persistent delivery at the caller's priority; a time to live of 0 means, in JMS,
			// that the message never expires.
			producer.send(session.createObjectMessage(object), DeliveryMode.PERSISTENT, priority, 0);
		}
	}

	@Override
	public Message receive() throws JMSException {
		// The consumer lives only for this call, so no message is prefetched for a later receive.
		try (MessageConsumer consumer = session.createConsumer(queue)) {
			return consumer.receive();
		}
	}

	@Override
	public Message receive(int timeout) throws JMSException {
		try (MessageConsumer consumer = session.createConsumer(queue)) {
			return consumer.receive(timeout);
		}
	}

	@Override
	public void close() throws JMSException {
		if (connection != null) {
			connection.close();
		}
	}
}
