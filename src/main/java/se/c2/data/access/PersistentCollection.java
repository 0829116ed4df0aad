/*
 * PersistentObject that loads many rows and hands them back as a typed list.
 */
package se.c2.data.access;

import java.util.List;

public interface PersistentCollection<T> extends PersistentObject {
	List<T> getListResult();
}
