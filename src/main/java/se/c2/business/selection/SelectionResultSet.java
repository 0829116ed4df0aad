/*
 * AssetSet backed by one list that keeps insertion order and allows duplicates; size, enumeration
 * and iterator all read that list.
 */
package se.c2.business.selection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import se.c2.business.entity.asset.Asset;
import se.c2.business.results.AssetSet;

/** An ordered set of selected assets. */
public class SelectionResultSet implements AssetSet, Serializable {
	private static final long serialVersionUID = 1L;

	private final List<Asset> assets = new ArrayList<>();

	public void addAsset(Asset asset) {
		assets.add(asset);
	}

	/**
	 * Returns the live list, so changes through it change the set itself.
	 */
	public List<Asset> getAssets() {
		return assets;
	}

	@Override
	public Enumeration<Asset> assets() {
		// Changing the list while this enumeration is in use throws
		// ConcurrentModificationException.
		return Collections.enumeration(assets);
	}

	@Override
	public int size() {
		return assets.size();
	}

	@Override
	public Iterator<Asset> iterator() {
		return assets.iterator();
	}
}
