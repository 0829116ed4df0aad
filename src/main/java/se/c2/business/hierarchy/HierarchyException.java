package se.c2.business.hierarchy;

/** A folder-hierarchy error: an unknown folder, or one the role may not use. */
public class HierarchyException extends Exception {
	private static final long serialVersionUID = 1L;

	public HierarchyException(String message) {
		super(message);
	}
}
