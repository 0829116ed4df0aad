/*
 * Holds a set of Action objects under one integer collection id and builds the SQL that keeps the
 * ActionCollection table in step with that set. The save, retrieve, delete and update methods only
 * return StatementBundle objects for a caller to run. setRowSet then refills the set from a
 * retrieve result by looking up each actionId through Action.getAction. The backing store is a
 * HashSet, so actions equal under Action.equals are kept once, and the order of generated
 * statements and bound values follows the set rather than insertion order.
 */
package se.c2.business.entity.permissions;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.util.IdentifierRegistry;
import se.c2.data.access.PersistentCollection;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

public class ActionCollection implements PersistentCollection<Action>, Serializable, Iterable<Action> {

	public static final String ACTION_ID = "actionId";
	public static final String ACTION_COLL = "collectionId";
	public static final String ACT_COLL_TABLE = "ActionCollection";
	private static Logger logger = LoggerFactory
			.getLogger(ActionCollection.class);

	/**
	 * The live backing set. getActionCollection hands out this same instance, so changes made
	 * through it reach the statements built later.
	 */
	private final Set<Action> actionCollection;
	/**
	 * Value written to the collectionId column. It stays 0 when the no-argument constructor is
	 * used and setCollectionId is never called.
	 */
	private int actionCollectionId;

	public ActionCollection(int collectionId) {
		this.actionCollectionId = collectionId;
		this.actionCollection = new HashSet<>();
	}

	@Deprecated
	protected ActionCollection(int collectionId, List<Action> actions) {
		this.actionCollectionId = collectionId;
		this.actionCollection = new HashSet<>();
		this.actionCollection.addAll(actions);
	}

	/**
	 * Copies the given actions into a new set, so later changes to the argument's own set do not
	 * alter this collection.
	 */
	protected ActionCollection(int collectionId, Set<Action> actions) {
		this.actionCollectionId = collectionId;
		this.actionCollection = new HashSet<>();
		this.actionCollection.addAll(actions);
	}

	@Deprecated
	public ActionCollection(List<Action> actions) {
		this.actionCollectionId = getNextActionCollectionId();
		this.actionCollection = new HashSet<>();
		this.actionCollection.addAll(actions);
	}

	/**
	 * Takes a new id from IdentifierRegistry under the actionCollectionIdRoot key on every
	 * construction, instead of receiving one from the caller.
	 */
	public ActionCollection(Set<Action> actions) {
		this.actionCollectionId = getNextActionCollectionId();
		this.actionCollection = new HashSet<>();
		this.actionCollection.addAll(actions);
	}

	protected void setCollectionId(int actionCollectionId) {
		this.actionCollectionId = actionCollectionId;
	}

	public ActionCollection() {
		this.actionCollection = new HashSet<>();
	}

	private int getNextActionCollectionId() { return IdentifierRegistry.getNextIdentificator("actionCollectionIdRoot"); }

	public int getCollectionId() {
		return this.actionCollectionId;
	}

	private void addAction(Action action) {
		actionCollection.add(action);
	}

	@Deprecated
	public void setActions(List<Action> actions) {
		actionCollection.clear();
		actionCollection.addAll(actions);
	}

	public void setActions(Set<Action> actions) {
		actionCollection.clear();
		actionCollection.addAll(actions);
	}

	public Set<Action> getActionCollection() {
		return actionCollection;
	}

	/**
	 * True when any action name equals str or lies under it as a dotted child. For str "admin",
	 * the names "admin" and "admin.users" match, but "administrator" does not, because the prefix
	 * test adds the trailing dot.
	 */
	public boolean isSubAction(String str) {
		logger.debug("Role:isSubAction [Action] = "
				+ Arrays.deepToString(actionCollection.toArray()));
		for (Iterator<Action> iterator = actionCollection.iterator(); iterator
				.hasNext();) {
			Action element = iterator.next();
			String actionName = element.getActionName();
			if (actionName.equals(str) || actionName.startsWith(str + ".")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Emits one INSERT with two bound values per action, and an empty set yields an empty bundle.
	 * Unlike update, it does not check for rows that already exist.
	 */
	@Override
	public StatementBundle save() {
		StatementBundle result = new StatementBundle();
		for (Action action : actionCollection) {
			int actionId = action.getActionId();
			result.appendSql("INSERT INTO ActionCollection (collectionId, actionId) VALUES (?,?);");
			result.addValue(this.actionCollectionId);
			result.addValue(actionId);
		}
		return result;
	}

	@Override
	public StatementBundle retrieve() {
		StatementBundle result = new StatementBundle();
		result.appendSql("SELECT * FROM ActionCollection WHERE collectionId=?");
		result.addValue(this.getCollectionId());
		return result;
	}

	@Override
	public StatementBundle delete() {
		StatementBundle result = new StatementBundle();
		result.appendSql("DELETE FROM ActionCollection WHERE collectionId =?;");
		result.addValue(this.getCollectionId());
		return result;
	}

	/**
	 * Ids are gathered into a HashSet first, so two actions sharing an id appear once in the
	 * joined text, for example "3,7".
	 */
	String commaSeperatedActionIds() {
		Set<Integer> actionIds = new HashSet<>(actionCollection.size());
		for (Action action : actionCollection) {
			actionIds.add(action.getActionId());
		}
		return Joiner.on(",").join(actionIds);
	}

	StatementBundle removeDeselectedActionsQuery() {
		StatementBundle removeQuery = new StatementBundle();

		// The size check is needed because an empty NOT IN () list is not valid SQL. With no
		// actions, the else branch deletes every row of this collection.
		if (actionCollection.size() > 0) {
			// For three actions, repeat gives "?, ?, " and the appended "?" makes "?, ?, ?", one
			// placeholder per action id added below.
			String questionMarks = Strings.repeat("?, ", actionCollection.size() - 1)
					+ "?";

			removeQuery
					.appendSql("DELETE FROM ActionCollection WHERE collectionId=?"
							+ " AND actionId NOT IN (" + questionMarks + ");");
			// The collection id is bound before the action ids so the values line up with the
			// placeholder order in the text.
			removeQuery.addValue(this.actionCollectionId);
			for (Action action : actionCollection) {
				removeQuery.addValue(action.getActionId());
			}
		} else {
			removeQuery.appendSql("DELETE FROM ActionCollection WHERE collectionId=?;");
			removeQuery.addValue(this.actionCollectionId);
		}
		return removeQuery;
	}

	StatementBundle insertSelectedActionsQuery() {
		StatementBundle result = new StatementBundle();

		// Each action gets a guarded insert that adds the pair only when that row is missing. The
		// ids are written into the SQL text rather than bound as values.
		for (Action action : actionCollection) {
			//TODO: Not portable code
			result.appendSql(" IF NOT EXISTS(select collectionId, actionId FROM ActionCollection"
					+ " WHERE collectionId=" + this.actionCollectionId + " AND actionId="
					+ action.getActionId() + ") BEGIN"
					+ " INSERT INTO ActionCollection (collectionId, actionId) VALUES("
					+ this.actionCollectionId + "," + action.getActionId() + ")"
					+ " END;");
		}
		return result;
	}

	@Override
	public StatementBundle update() {
		// Rows for actions no longer in the set are deleted first, then missing ones are inserted.
		// This leaves the table equal to the current set without rewriting rows that already
		// match.
		StatementBundle result = removeDeselectedActionsQuery();
		result.merge(insertSelectedActionsQuery());
		return result;
	}

	@Override
	public void setRowSet(RowSet rowset) {
		// Cleared first so the set reflects only the given rows. A null or empty rowset leaves the
		// collection empty.
		actionCollection.clear();
		if (rowset != null && !rowset.isEmpty()) {
			while (rowset.hasNext()) {
				try{
					// An IllegalArgumentException while reading or looking up a row is logged and
					// that row skipped. rowset.next() still runs afterwards, so the loop keeps
					// advancing.
					Integer actionId = (Integer) rowset.getElement(ACTION_ID);
					Action action = Action.getAction(actionId);
					addAction(action);
				}
				catch(IllegalArgumentException iae){
					logger.error("",iae);
				}
				rowset.next();
			}
		}
	}

	@Override
	public Iterator<Action> iterator() {
		return actionCollection.iterator();		
	}

	@Override
	public StatementBundle save(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle retrieve(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle delete(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle update(Map parameters) {
		return null;
	}

	@Override
	public List<Action> getListResult() {
		// Returns a new list, so changes to it do not touch the set. Its order is the set's
		// iteration order.
		return new ArrayList<>(actionCollection);
	}
}
