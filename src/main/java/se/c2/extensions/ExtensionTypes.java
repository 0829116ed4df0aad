package se.c2.extensions;

import java.util.Locale;

import com.google.common.collect.ImmutableMap;

/**
 * Groups file extensions into types ("IMAGE", "VECTOR", "DOCUMENT", "VIDEO", "AUDIO").
 */
public final class ExtensionTypes {
	private static final ImmutableMap<String, String> TYPES = ImmutableMap.<String, String>builder()
			.put(".jpg", "IMAGE").put(".jpeg", "IMAGE").put(".png", "IMAGE").put(".gif", "IMAGE")
			.put(".tif", "IMAGE").put(".tiff", "IMAGE").put(".bmp", "IMAGE").put(".psd", "IMAGE")
			.put(".eps", "VECTOR").put(".ai", "VECTOR").put(".svg", "VECTOR")
			.put(".pdf", "DOCUMENT").put(".doc", "DOCUMENT").put(".docx", "DOCUMENT").put(".txt", "DOCUMENT")
			.put(".mov", "VIDEO").put(".mp4", "VIDEO").put(".avi", "VIDEO")
			.put(".mp3", "AUDIO").put(".wav", "AUDIO")
			.build();

	private ExtensionTypes() {
	}

	/** The type of an extension (with its dot, any case), or null when it is unknown. */
	public static String getExtensionType(String extension) {
		return extension == null ? null : TYPES.get(extension.toLowerCase(Locale.ROOT));
	}
}
