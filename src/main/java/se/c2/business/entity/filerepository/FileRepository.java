package se.c2.business.entity.filerepository;

import java.io.Serializable;

/** A storage folder: its id (an asset format's id), its absolute path and its URL path. */
public class FileRepository implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int folderId;
	private final String absoluteUNC;
	private final String relativePathURL;

	public FileRepository(int folderId, String absoluteUNC, String relativePathURL) {
		this.folderId = folderId;
		this.absoluteUNC = absoluteUNC;
		this.relativePathURL = relativePathURL;
	}

	public int getFolderId() {
		return folderId;
	}

	/** The folder's path, ending in a separator. */
	public String getAbsoluteUNC() {
		return absoluteUNC;
	}

	public String getRelativePathURL() {
		return relativePathURL;
	}

	@Override
	public String toString() {
		return folderId + ":" + absoluteUNC;
	}
}
