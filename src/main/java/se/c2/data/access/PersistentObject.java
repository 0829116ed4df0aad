package se.c2.data.access;

import java.util.Map;

/**
 * An object that writes its own SQL for each operation and loads itself from a RowSet. A null
 * statement means the operation is not supported.
 */
@SuppressWarnings("rawtypes")
public interface PersistentObject {
	StatementBundle save();

	StatementBundle save(Map parameters);

	StatementBundle retrieve();

	StatementBundle retrieve(Map parameters);

	StatementBundle delete();

	StatementBundle delete(Map parameters);

	StatementBundle update();

	StatementBundle update(Map parameters);

	void setRowSet(RowSet rowset);
}
