package se.c2.data.access;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.c2.business.util.CMDate;

/**
 * The rows of a query, read eagerly, with a cursor on the current row. Column labels are matched
 * without regard to case and SQL dates come back as CMDate.
 */
public class RowSet {
	private final List<Map<String, Object>> rows = new ArrayList<>();
	private int cursor = 0;

	public RowSet(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				Object value = rs.getObject(i);
				if (value instanceof java.util.Date) {
					value = new CMDate(((java.util.Date) value).getTime());
				}
				// With duplicate labels (SELECT * over a join) the first column keeps the name.
				row.putIfAbsent(meta.getColumnLabel(i), value);
			}
			rows.add(row);
		}
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	/** True while the cursor stands on a row. */
	public boolean hasNext() {
		return cursor < rows.size();
	}

	public void next() {
		cursor++;
	}

	/** The value of the column in the current row, null past the last row. */
	public Object getElement(String column) {
		return hasNext() ? rows.get(cursor).get(column) : null;
	}

	public int rowsCount() {
		return rows.size();
	}
}
