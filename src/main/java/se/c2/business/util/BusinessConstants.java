package se.c2.business.util;

public final class BusinessConstants {
	/** Name of the asset custom field that holds the resolution in DPI. */
	public static final String RESOLUTION = "Resolution";
	/** Name of the asset custom field that holds the original file name. */
	public static final String FILE_NAME = "FileName";

	public static final Integer PLATFORM_PC = 1;
	public static final Integer PLATFORM_MAC = 2;

	private BusinessConstants() {
	}
}
