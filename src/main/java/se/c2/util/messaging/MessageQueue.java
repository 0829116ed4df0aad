package se.c2.util.messaging;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueBrowser;

/**
 * A JMS queue configured with the parameters of its QueueSettings keys; it sends and receives
 * object messages by priority.
 */
public interface MessageQueue extends AutoCloseable {
	void setParameters(String queue, Properties parameters) throws JMSException;

	QueueBrowser queueBrowser() throws JMSException;

	void send(Serializable object, int priority) throws JMSException;

	/** Waits for the next message. */
	Message receive() throws JMSException;

	/** Waits at most timeout milliseconds; null when no message came. */
	Message receive(int timeout) throws JMSException;

	@Override
	void close() throws JMSException;
}
