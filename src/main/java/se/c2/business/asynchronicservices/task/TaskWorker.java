/*
 * Runs background tasks. convert wraps a task in a new worker, dispatch picks the work by the
 * task's runtime type, and freeResources drops the task. An OrderTask whose class type is Order is
 * passed to OrderManager.compress. A ThumbnailTask has its asset's original image scaled to fit
 * 200 pixels and written into the preview repository. Any other task or class type is logged and
 * skipped rather than thrown.
 */
package se.c2.business.asynchronicservices.task;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.order.Order;
import se.c2.business.util.BusinessConstants;
import se.c2.util.file.MimeTypeMapper;

/**
 * Runs a received task: an OrderTask of an Order is compressed by the OrderManager, a
 * ThumbnailTask writes the preview of its asset into the repository of format 5.
 */
public class TaskWorker {
	private static final Logger logger = LoggerFactory.getLogger(TaskWorker.class);

	/** The longest side of a preview, in pixels. */
	private static final int PREVIEW_SIZE = 200;

	private Task task;

	public TaskWorker() {
	}

	/** The worker for the task. */
	public TaskWorker convert(Task task) {
		// The receiver is left unchanged; dispatch must be called on the worker returned here.
		TaskWorker worker = new TaskWorker();
		worker.task = task;
		return worker;
	}

	/**
	 * A worker with no task, such as one made by the no-argument constructor or after
	 * freeResources, fails both instanceof tests and only logs "Unsupported task null".
	 */
	public void dispatch() throws Exception {
		if (task instanceof OrderTask) {
			OrderTask orderTask = (OrderTask) task;
			// The class type is compared as a full class name, so any value given to setClassType
			// other than Order's name is skipped.
			if (Order.class.getName().equals(orderTask.getClassType())) {
				AirportContext.context().getOrderManager().compress(orderTask.getEntityId());
			} else {
				logger.warn("Unsupported class type " + orderTask.getClassType() + " of task for entity " + orderTask.getEntityId() + ", skipped");
			}
		} else if (task instanceof ThumbnailTask) {
			writePreview((ThumbnailTask) task);
		} else {
			logger.warn("Unsupported task " + task + ", skipped");
		}
	}

	private void writePreview(ThumbnailTask thumbnailTask) throws IOException {
		Asset asset = AirportContext.context().getAssetManager().getAsset(thumbnailTask.getAssetId());
		if (asset == null) {
			throw new IOException("Unknown asset " + thumbnailTask.getAssetId());
		}
		String source = asset.getRealPath(BusinessConstants.ORIGINAL_FORMAT);
		BufferedImage image = source == null ? null : ImageIO.read(new File(source));
		if (image == null) {
			throw new IOException("No readable image at " + source);
		}
		// Fits the longer side into PREVIEW_SIZE without enlarging: 800x600 gives 200/800 = 0.25
		// and so 200x150, while 100x50 gives min(1.0, 2.0) = 1 and stays 100x50.
		double scale = Math.min(1.0, (double) PREVIEW_SIZE / Math.max(image.getWidth(), image.getHeight()));
		// Keeps a side from rounding to zero: 1000x2 scales by 0.2, and 2 * 0.2 = 0.4 rounds to 0,
		// so the height becomes 1.
		int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		// TYPE_INT_RGB has no alpha channel, so transparency in the source is not kept in the
		// preview.
		BufferedImage preview = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = preview.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		File target = new File(AirportContext.context().getFileRepositoryManager().getFileRepository(Integer.valueOf(BusinessConstants.PREVIEW_FORMAT)).getAbsoluteUNC()
				+ thumbnailTask.getFileName());
		// Creates any folders that the file name adds below the repository path.
		target.getParentFile().mkdirs();
		// The extension without its dot names the ImageIO writer; when that leaves an empty
		// string, jpg is used.
		String format = MimeTypeMapper.toExtension(target.getName()).replace(".", "");
		// ImageIO.write returns false when no writer exists for the format name, so nothing is
		// written in that case.
		if (!ImageIO.write(preview, format.isEmpty() ? "jpg" : format, target)) {
			throw new IOException("No image writer for " + target);
		}
		logger.info("Preview of asset " + thumbnailTask.getAssetId() + " written to " + target);
	}

	/** Lets go of the task. */
	public void freeResources() {
		task = null;
	}
}
