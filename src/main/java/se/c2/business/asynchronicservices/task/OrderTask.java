package se.c2.business.asynchronicservices.task;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.c2.business.order.Order;

/**
 * A queued order job: the id of the entity to compress, of the class type named (an Order unless
 * set otherwise), with its transformation parameters.
 */
public class OrderTask extends Task {
	private static final long serialVersionUID = 1L;

	private final Integer entityId;
	private final String resourcesPath;
	private final String clientName;
	private final Locale locale;
	private String classType = Order.class.getName();
	private List<Map<String, String>> parametersCollection;

	public OrderTask(Integer entityId, String resourcesPath, String clientName, Locale locale) {
		this.entityId = entityId;
		this.resourcesPath = resourcesPath;
		this.clientName = clientName;
		this.locale = locale;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public void setParametersCollection(List<Map<String, String>> parametersCollection) {
		this.parametersCollection = parametersCollection;
	}
}
