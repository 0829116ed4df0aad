package se.c2.util.file;

public final class MimeTypeMapper {
	private MimeTypeMapper() {
	}

	/** The extension of a file name with its dot (".jpg"), or "" when it has none. */
	public static String toExtension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot);
	}
}
