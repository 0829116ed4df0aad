package se.c2.business.order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.asset.Asset;
import se.c2.business.util.BusinessConstants;
import se.c2.util.resources.RM;
import se.c2.web.notifications.Notifications;

/**
 * Base of the managers of entities whose asset files are gathered and zipped.
 */
public abstract class CompressManager {
	private static final Logger logger = LoggerFactory.getLogger(CompressManager.class);

	/** The status an entity gets once its zip is written. */
	public static final String STATUS_COMPRESSED = "compressed";

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public abstract void updateEntityStatus(String status, CompressibleEntity entity) throws Exception;

	public abstract Notifications getNotifications();

	public abstract CompressibleEntity retrieveEntity(Integer entityId);

	/** A random folder name of 16 lower-case letters and digits. */
	protected String randomString() {
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Zips the original files of the entity's assets at its order path, sets its status and sends
	 * its notification.
	 */
	public void compress(Integer entityId) throws Exception {
		CompressibleEntity entity = retrieveEntity(entityId);
		File zip = new File(((Order) entity).getOrderPath(BusinessConstants.PLATFORM_PC));
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (Enumeration<Asset> assets = entity.assets(); assets != null && assets.hasMoreElements();) {
				addFile(out, assets.nextElement().getRealPath(BusinessConstants.ORIGINAL_FORMAT));
			}
		}
		logger.info("Order " + entityId + " compressed into " + zip);
		updateEntityStatus(STATUS_COMPRESSED, entity);
		getNotifications().notify(RM.getString("Settings", "FromEMail"), entity);
	}

	private void addFile(ZipOutputStream out, String path) throws IOException {
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			logger.warn("Asset file " + path + " is missing, not zipped");
			return;
		}
		out.putNextEntry(new ZipEntry(file.getName()));
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}
}
