package se.c2.imaging;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A derived image format kept in its own folder (repository/name) under the repository. The
 * format key names the asset format that is its source.
 */
public abstract class AbstractImageFormat {
	private static final Logger log = LoggerFactory.getLogger(AbstractImageFormat.class);

	private final File formatDir;
	private final String extension;

	protected AbstractImageFormat(File repository, String formatName, int formatKey, String extension) {
		this.formatDir = new File(repository, formatName);
		this.extension = extension;
	}

	protected abstract void generateImpl(File imageIn, int assetId) throws Exception;

	public File getFormatDir() {
		return formatDir;
	}

	/** The output for an input: <format dir>/<input name without extension>.<extension>. */
	public File getOutputFile(File imageIn) {
		String name = imageIn.getName();
		int dot = name.lastIndexOf('.');
		return new File(formatDir, (dot < 0 ? name : name.substring(0, dot)) + "." + extension);
	}

	/** Generates the format's file for the image, unless it exists and overwrite is false. */
	public void generate(File imageIn, int assetId, boolean overwrite) throws Exception {
		if (!overwrite && getOutputFile(imageIn).exists()) {
			log.debug(getOutputFile(imageIn) + " exists, skipped");
			return;
		}
		formatDir.mkdirs();
		generateImpl(imageIn, assetId);
	}
}
