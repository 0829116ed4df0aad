/*
 * Runs a thumbnail task and an order task through TaskWorker against one database that both tests
 * share. Each test checks the files written to disk.
 */
package se.c2.business.asynchronicservices.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.TestDb;
import se.c2.util.resources.RM;

class TaskWorkerTest {
	private static Path dir;

	@BeforeAll
	static void database() throws Exception {
		dir = TestDb.create();
	}

	@Test
	void aThumbnailTaskWritesTheScaledPreviewIntoRepository5() throws Exception {
		ThumbnailTask task = new ThumbnailTask("harbour.png");
		task.setAssetId(2);
		new TaskWorker().convert(task).dispatch();

		BufferedImage original = ImageIO.read(dir.resolve("var/repository/original/harbour.png").toFile());
		BufferedImage preview = ImageIO.read(dir.resolve("var/repository/preview/harbour.png").toFile());
		assertEquals(200, Math.max(preview.getWidth(), preview.getHeight()));
		// The aspect ratio must hold to within one pixel: an 800x400 original with a
		// 100-pixel-high preview expects a width of 800*100/400 = 200.
		assertEquals(original.getWidth() * preview.getHeight() / original.getHeight(), preview.getWidth(), 1);
	}

	@Test
	void anOrderTaskOfAnotherClassTypeIsSkipped() throws Exception {
		OrderTask task = new OrderTask(1, null, null, RM.getLocale());
		task.setClassType("se.c2.business.publication.Publication");
		new TaskWorker().convert(task).dispatch();
		// A missing var/orders directory shows that the task was skipped before any order output
		// was written.
		assertFalse(new File(dir.toFile(), "var/orders").exists());
	}
}
