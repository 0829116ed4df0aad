package se.c2.extensions;

import java.util.Locale;

import com.google.common.collect.ImmutableMap;

/**
 * Groups the image file extensions into the type "IMAGE".
 */
public final class ExtensionTypes {
	private static final ImmutableMap<String, String> TYPES = ImmutableMap.<String, String>builder()
			.put(".jpg", "IMAGE").put(".jpeg", "IMAGE").put(".png", "IMAGE").put(".gif", "IMAGE")
			.put(".tif", "IMAGE").put(".tiff", "IMAGE").put(".bmp", "IMAGE").put(".psd", "IMAGE")
			.build();

	private ExtensionTypes() {
	}

	/** The type of an extension (with its dot, any case), or null when it is unknown. */
	public static String getExtensionType(String extension) {
		return extension == null ? null : TYPES.get(extension.toLowerCase(Locale.ROOT));
	}
}
