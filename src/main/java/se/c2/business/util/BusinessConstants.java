package se.c2.business.util;

public final class BusinessConstants {
	/** Name of the asset custom field that holds the resolution in DPI. */
	public static final String RESOLUTION = "Resolution";
	/** Name of the asset custom field that holds the original file name. */
	public static final String FILE_NAME = "FileName";

	/** Format (file repository id) of an asset's original file. */
	public static final String ORIGINAL_FORMAT = "13";
	/** Format (file repository id) of an asset's preview. */
	public static final String PREVIEW_FORMAT = "5";

	public static final Integer PLATFORM_PC = 1;
	public static final Integer PLATFORM_MAC = 2;

	private BusinessConstants() {
	}
}
