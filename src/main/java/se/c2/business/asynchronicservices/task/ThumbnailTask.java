/*
 * Carries a thumbnail job in serialized form. The file name is fixed when the task is built.
 * TaskWorker reads only the file name and assetId; the other fields have setters but no getters.
 */
package se.c2.business.asynchronicservices.task;

import java.util.Locale;

/**
 * A queued thumbnail job: the preview of an asset, written under the file name given.
 */
public class ThumbnailTask extends Task {
	private static final long serialVersionUID = 1L;

	private final String fileName;
	private String applicationPath;
	private Locale locale;
	private String insertedBy;
	/**
	 * Stays 0 until setAssetId is called, and the worker then looks up asset 0.
	 */
	private int assetId;
	private boolean extractXMP;

	public ThumbnailTask(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setApplicationPath(String applicationPath) {
		this.applicationPath = applicationPath;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setInsertedBy(String insertedBy) {
		this.insertedBy = insertedBy;
	}

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	public void setExtractXMP(boolean extractXMP) {
		this.extractXMP = extractXMP;
	}
}
