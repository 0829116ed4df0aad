package se.c2.business.order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.common.base.Strings;

import se.c2.data.access.PersistentCollection;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Orders: all of them (no parameters), those of a login ("login"), those a user made
 * ("ownerName": a login or a name) or those holding any of some assets ("assetId": a list of
 * asset ids). Read only.
 */
@SuppressWarnings("rawtypes")
public class OrderCollection implements PersistentCollection<Order> {
	private final List<Order> orders = new ArrayList<>();

	@Override
	public StatementBundle retrieve() {
		return new StatementBundle("SELECT * FROM [CMOrder] ORDER BY orderId");
	}

	@Override
	public StatementBundle retrieve(Map parameters) {
		StatementBundle stmt = new StatementBundle("SELECT * FROM [CMOrder] WHERE ");
		if (parameters.get("login") != null) {
			stmt.appendSql("login=?");
			stmt.addValue(parameters.get("login"));
		} else if (parameters.get("ownerName") != null) {
			// ownerName holds the user's name: match it directly or through the user's login.
			stmt.appendSql("(ownerName=? OR ownerName IN (SELECT name FROM [User] WHERE login=?))");
			stmt.addValue(parameters.get("ownerName"));
			stmt.addValue(parameters.get("ownerName"));
		} else if (parameters.get("assetId") != null) {
			List ids = (List) parameters.get("assetId");
			stmt.appendSql("orderId IN (SELECT orderId FROM AssetOrder WHERE assetId IN (" + Strings.repeat("?,", ids.size() - 1) + "?))");
			for (Object id : ids) {
				stmt.addValue(id);
			}
		} else {
			return retrieve();
		}
		stmt.appendSql(" ORDER BY orderId");
		return stmt;
	}

	@Override
	public void setRowSet(RowSet rowset) {
		orders.clear();
		for (; rowset.hasNext(); rowset.next()) {
			Order order = new Order();
			order.setRowSet(rowset);
			orders.add(order);
		}
	}

	@Override
	public List<Order> getListResult() {
		return Collections.unmodifiableList(orders);
	}

	@Override
	public StatementBundle save() {
		return null;
	}

	@Override
	public StatementBundle save(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle delete() {
		return null;
	}

	@Override
	public StatementBundle delete(Map parameters) {
		return null;
	}

	@Override
	public StatementBundle update() {
		return null;
	}

	@Override
	public StatementBundle update(Map parameters) {
		return null;
	}
}
