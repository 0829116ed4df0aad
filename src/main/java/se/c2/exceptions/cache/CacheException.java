/*
 * Unchecked exception for cache failures, carrying a message and its cause.
 */
package se.c2.exceptions.cache;

public class CacheException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
