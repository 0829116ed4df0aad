package se.c2.business.messaging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.messaging.MessageQueue;
import se.c2.util.messaging.activemq.ActiveMQ;
import se.c2.util.resources.RM;

public class QueueManager {
	public static final String QUEUE_SETTINGS = "QueueSettings";

	public static final String UPLOAD_QUEUE   = "messaging.UploadQueue.name";
	public static final String CHECKSUM_QUEUE = "messaging.ChecksumQueue.name";
	public static final String ORDER_QUEUE    = "messaging.OrderQueue.name";
	
	/**
	 * Filled on first use of each queue name and never refreshed or cleared here, so later changes
	 * to QueueSettings are not picked up for a cached queue.
	 */
	static Map<String, Properties> queuesInformation = new ConcurrentHashMap<String,Properties>();

	private static final String BASE_KEY		= "messaging.";
	private static final String KEY_SEPARATOR	= ".";
	
	private static final String STRING_TYPE		= "String";
	private static final String INT_TYPE		= "int";
	private static final String INTEGER_TYPE	= "Integer";
	private static final String FLOAT_TYPE		= "Float";

	/**
	 * 4 is the JMS default priority within its 0 to 9 range.
	 */
	public static final int DEFAULT_PRIORITY = 4;
	private static final Logger logger = LoggerFactory.getLogger(QueueManager.class);
	
	private QueueManager() {
	}
	
	public static List<Message> browseQueueMessages(String queue) throws NumberFormatException, ReflectiveOperationException, JMSException, NamingException
	{
		Properties properties = loadParameters(queue);

		try (MessageQueue messageQueue = getMessageQueue(properties)) {
			if (messageQueue != null) {
				messageQueue.setParameters(queue, properties);
				// Returns the browsed messages as a list; any failure inside the block is logged
				// and the method returns null.
				return Collections.list(messageQueue.queueBrowser().getEnumeration());
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		
		return null;
	}
	
	public static void send(String queue, Serializable object) throws NumberFormatException, ReflectiveOperationException, JMSException, NamingException {
		send(queue, object, DEFAULT_PRIORITY);
	}

	public static void send(String queue, Serializable object, int priority) throws NumberFormatException, ReflectiveOperationException, JMSException, NamingException 
	{
		// A NumberFormatException from loading settings reaches the caller. Errors while creating
		// or using the queue are logged and rethrown.
		Properties properties = loadParameters(queue);

		try (MessageQueue messageQueue = getMessageQueue(properties)) {
			if (messageQueue != null) {
				messageQueue.setParameters(queue, properties);
				messageQueue.send(object, priority);
				logger.debug("Message was sent to queue: " + queue);
			}
		} catch (Exception e) {
			logger.error("", e);
			throw e;
		}
	}
	
	/**
	 * With times of 0 or less nothing is sent and false is returned. Otherwise the result is true
	 * on the first success, or a RuntimeException wrapping the last failure. For times=3 the
	 * attempts are i=0,1,2, and the log shows the zero-based i.
	 */
	public static boolean send(String queue, Serializable object, int priority, int times) throws RuntimeException{
		if(times > 0){
			for(int i = 0; i < times; i++){
				try{
					// The three-argument send logs and rethrows, which is what lets this loop
					// count a failed attempt.
					send(queue, object, priority);
					return true;
				}catch(Exception e){
					//Log every failed attempt
					logger.error("Exception trying to send message, try " + i + " out of" + times, e);
					if(i == times - 1){
						//After all attempts have been used, throw the exception
						throw new RuntimeException(e);
					}
				}
			}
		}
		return false;
	}
	
	public static Object receive(String queue) throws NumberFormatException, ReflectiveOperationException, JMSException, NamingException {
		logger.debug("Queue Name: " + queue);
		Properties properties = loadParameters(queue);

		try (MessageQueue messageQueue = getMessageQueue(properties)) {
			if (messageQueue != null) {
				messageQueue.setParameters(queue, properties);

				Message message = messageQueue.receive();
				if (message != null) {
					logger.debug("Received message with priority: " + message.getJMSPriority());
					// An ObjectMessage yields its payload. The TextMessage exception is caught by
					// the block below and logged, so the caller gets null, as it does for no
					// message, other message types or any failure.
					if (message instanceof ObjectMessage) {
						return ((ObjectMessage) message).getObject();
					}
					else if (message instanceof TextMessage) {
						throw new RuntimeException("Message instance =  TextMessage");
					}
				}
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		
		return null;
	}
	
	public static Object receive(String queue, int timeout) throws NumberFormatException, ReflectiveOperationException, JMSException, NamingException {
		logger.debug("Queue Name: " + queue);
		Properties properties = loadParameters(queue);

		try (MessageQueue messageQueue = getMessageQueue(properties)) {
			if (messageQueue != null) {
				messageQueue.setParameters(queue, properties);

				// Same as the single-argument receive except that the timeout is passed to
				// MessageQueue.receive.
				Message message = messageQueue.receive(timeout);
				if (message != null) {
					logger.debug("Received message with priority: " + message.getJMSPriority());
					if (message instanceof ObjectMessage) {
						return ((ObjectMessage) message).getObject();
					}
					else if (message instanceof TextMessage) {
						throw new RuntimeException("Message instance =  TextMessage");
					}
				}
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		
		return null;
	}
	
	private static Properties loadParameters(String queue) throws NumberFormatException {
		// The get and put are not atomic, so concurrent first calls may each build the settings,
		// and the last put wins.
		Properties prop = queuesInformation.get(queue);

		if (prop == null) {
			prop = new Properties();

			RM.register();
			logger.debug("System Path: " + RM.getSystemPath());
			logger.debug("Application Path: " + RM.getApplicationPath());
			
			// Every key in QueueSettings is scanned; addProperty returns an empty map for keys
			// that belong to another queue.
			List<String> keys = RM.getKeys(QUEUE_SETTINGS);
			for (String key : keys) {
				prop.putAll(addProperty(key, queue));
			}

			queuesInformation.put(queue, prop);
		}
			
		logger.debug("Queue Properties (prop): " + prop);
		return prop;
	}

	/**
	 * Get property from ResourceManager for a particular queue
	 * 
	 * @param key
	 * @param queue
	 */
	private static Map<String, Object> addProperty(String key, String queue) throws NumberFormatException {
		Map<String, Object> properties = new HashMap<String, Object>();
		// Example: "messaging.OrderQueue.int.retries" gives basicKey "messaging.OrderQueue.int",
		// type "int", queueName "messaging.OrderQueue" and parameter "retries". It matches only
		// when queue is "OrderQueue".
		int index = key.lastIndexOf(KEY_SEPARATOR);
		logger.debug("Key: " + key);
		
		// Every key needs at least two dots. With fewer, an index of -1 reaches substring and a
		// StringIndexOutOfBoundsException is thrown.
		String basicKey = key.substring(0, index);
		String type = basicKey.substring(basicKey.lastIndexOf(KEY_SEPARATOR) + 1, basicKey.length());

		logger.debug("Type: " + type);
		
		String queueName = basicKey.substring(0, basicKey.lastIndexOf(KEY_SEPARATOR));
		logger.debug("QueueManager.BASE_KEY + queue: " + BASE_KEY+queue);

		// A key such as "messaging.OrderQueue.name" yields queueName "messaging", so it never
		// matches a non-empty queue name.
		if (queueName.equals(BASE_KEY+queue)) {
			String parameter = key.substring(index+1, key.length());
			String value = RM.getString(QUEUE_SETTINGS, key);
			logger.debug("Parameter: " + parameter);
			logger.debug("Value: " + value);
			Object v = convert(type, value);
			properties.put(parameter, v);
		}

		return properties; 
	}
	
	private static MessageQueue getMessageQueue(Properties prop) throws ReflectiveOperationException 
	{
		// Each call builds a new ActiveMQ instance, which the callers close through their
		// try-with-resources blocks.
		return new ActiveMQ();
	}

	private static Object convert(String type, String stringValue) throws NumberFormatException{
		Object value = stringValue;
		// "int" and "Integer" become Integer and "Float" becomes Float. "String" and any other
		// type stay String. A bad number throws NumberFormatException out through loadParameters
		// to the caller.
		if (!STRING_TYPE.equals(type)) {
			switch (type) {
				case INT_TYPE: case INTEGER_TYPE: {
					value = new Integer(stringValue);
					break;
				}
				case FLOAT_TYPE: {
					value = new Float(stringValue);
					break;
				}
			}
		}
		
		return value;
	}
}
