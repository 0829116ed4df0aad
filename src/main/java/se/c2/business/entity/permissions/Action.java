package se.c2.business.entity.permissions;

import java.io.Serializable;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A named permission from the catalogue table Actions. Names are dotted and hierarchical
 * ("ENGINE.ROLEDETAILS.ADMIN" is a sub action of "ENGINE.ROLEDETAILS").
 */
public final class Action implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int actionId;
	private final String actionName;

	private Action(int actionId, String actionName) {
		this.actionId = actionId;
		this.actionName = actionName;
	}

	/** The catalogued action; an unknown id throws IllegalArgumentException. */
	public static Action getAction(Integer actionId) {
		StatementBundle query = new StatementBundle("SELECT actionName FROM Actions WHERE actionId=?");
		query.addValue(actionId);
		RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
		if (rows.isEmpty()) {
			throw new IllegalArgumentException("Unknown action " + actionId);
		}
		return new Action(actionId, (String) rows.getElement("actionName"));
	}

	public int getActionId() {
		return actionId;
	}

	public String getActionName() {
		return actionName;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Action && ((Action) other).actionId == actionId;
	}

	@Override
	public int hashCode() {
		return actionId;
	}

	@Override
	public String toString() {
		return actionName;
	}
}
