package se.c2.util.cache;

import java.io.Serializable;

import com.google.common.base.Supplier;

/**
 * Computes its value on the first get and keeps it until invalidate.
 */
public class LazyCache<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final transient Supplier<T> supplier;
	private transient T value;
	private transient boolean loaded;

	public LazyCache(Supplier<T> supplier) {
		this.supplier = supplier;
	}

	public synchronized T get() {
		if (!loaded) {
			value = supplier.get();
			loaded = true;
		}
		return value;
	}

	public synchronized void invalidate() {
		loaded = false;
		value = null;
	}
}
