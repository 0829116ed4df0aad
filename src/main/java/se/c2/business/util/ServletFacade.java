package se.c2.business.util;

import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;

/** Web helper for the session's active selection and request values. */
public class ServletFacade {
	private final Session session;

	public ServletFacade(Session session) {
		this.session = session;
	}

	public AssetSet getActiveSelectionAssetSet() {
		return session.getActiveSelection();
	}

	public static int parseAssetIdStringToInt(String assetId) {
		return Integer.parseInt(assetId.trim());
	}
}
