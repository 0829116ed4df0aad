package se.c2.data.access;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SQL text (one or more statements) with its positional parameter values.
 */
public class StatementBundle {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> values = new ArrayList<>();

	public StatementBundle() {
	}

	public StatementBundle(String sql) {
		appendSql(sql);
	}

	public void appendSql(String text) {
		sql.append(text);
	}

	public void addValue(Object value) {
		values.add(value);
	}

	/** Appends the other bundle's SQL and values. */
	public void merge(StatementBundle other) {
		sql.append(other.sql);
		values.addAll(other.values);
	}

	public String getSQL() {
		return sql.toString();
	}

	public List<Object> getValues() {
		return Collections.unmodifiableList(values);
	}

	public boolean isEmpty() {
		return sql.length() == 0;
	}

	@Override
	public String toString() {
		return getSQL();
	}
}
