/*
 * Interface for a countable, iterable set of assets with an Enumeration view.
 */
package se.c2.business.results;

import java.util.Enumeration;

import se.c2.business.entity.asset.Asset;

/** A set of assets. */
public interface AssetSet extends Iterable<Asset> {
	/**
	 * Raw type; SelectionResultSet narrows it to Enumeration<Asset>.
	 */
	@SuppressWarnings("rawtypes")
	Enumeration assets();

	int size();
}
