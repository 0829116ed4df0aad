package se.c2.data.access;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;

/**
 * Runs the statements of persistent objects over JDBC, one connection per call, with the values
 * bound as parameters. The connection comes from the bootstrap settings db.url, db.user and
 * db.password.
 */
@SuppressWarnings("rawtypes")
public class Broker {
	private static final Logger logger = LoggerFactory.getLogger(Broker.class);

	/** Runs the object's insert; false when it has nothing to save. */
	public boolean saveObject(PersistentObject object, Map parameters) throws SQLException {
		StatementBundle stmt = parameters == null ? object.save() : object.save(parameters);
		if (stmt == null || stmt.isEmpty()) {
			return false;
		}
		execute(stmt);
		return true;
	}

	/**
	 * Runs the object's query and hands the rows to its setRowSet. Returns 1 when rows were found,
	 * 0 when none were or the object has no query for these parameters.
	 */
	public int retrieveObject(PersistentObject object, Map parameters) throws SQLException {
		StatementBundle stmt = parameters == null ? object.retrieve() : object.retrieve(parameters);
		if (stmt == null || stmt.isEmpty()) {
			return 0;
		}
		RowSet rows = query(stmt);
		object.setRowSet(rows);
		return rows.isEmpty() ? 0 : 1;
	}

	public void updateObject(PersistentObject object, Map parameters) throws SQLException {
		execute(parameters == null ? object.update() : object.update(parameters));
	}

	public void deleteObject(PersistentObject object, Map parameters) throws SQLException {
		execute(parameters == null ? object.delete() : object.delete(parameters));
	}

	/** Runs a query; a database failure comes out unchecked. */
	public RowSet executeRetrieveQuery(StatementBundle stmt) {
		try {
			return query(stmt);
		} catch (SQLException e) {
			throw new IllegalStateException("Query failed: " + stmt, e);
		}
	}

	public void executeQuery(StatementBundle stmt) throws IOException {
		try {
			execute(stmt);
		} catch (SQLException e) {
			throw new IOException("Statement failed: " + stmt, e);
		}
	}

	private void execute(StatementBundle stmt) throws SQLException {
		if (stmt == null || stmt.isEmpty()) {
			return;
		}
		try (Connection con = connect(); PreparedStatement ps = prepare(con, stmt)) {
			ps.execute();
		}
	}

	private RowSet query(StatementBundle stmt) throws SQLException {
		try (Connection con = connect(); PreparedStatement ps = prepare(con, stmt)) {
			ps.execute();
			return new RowSet(ps.getResultSet());
		}
	}

	private PreparedStatement prepare(Connection con, StatementBundle stmt) throws SQLException {
		logger.debug("SQL: " + stmt);
		PreparedStatement ps = con.prepareStatement(stmt.getSQL());
		List<Object> values = stmt.getValues();
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(RM.getBootstrap("db.url"), RM.getBootstrap("db.user"), RM.getBootstrap("db.password"));
	}
}
