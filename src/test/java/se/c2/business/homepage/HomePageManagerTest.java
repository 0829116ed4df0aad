/*
 * Saves a home page through HomePageManager and reads it back, checking the texts and the maximum
 * display width. That width is derived from the asset's preview image in the temporary repository,
 * which the tests write into a preview directory created once along with the database.
 */
package se.c2.business.homepage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.TestDb;

class HomePageManagerTest {
	private static Path preview;

	@BeforeAll
	static void database() throws Exception {
		preview = Files.createDirectories(TestDb.create().resolve("var/repository/preview"));
	}

	private static HomePage update(String header, String text, int assetId) throws Exception {
		HomePage page = new HomePage();
		page.setHeader(header);
		page.setInfoText(text);
		page.setAssetId(assetId);
		new HomePageManager().updateHomePage(page);
		return new HomePageManager().getHomePage();
	}

	@Test
	void anUpdateIsReadBackWithTheWidthCapped() throws Exception {
		// PNG data under a .jpg name; ImageIO.read detects the format from the content. The
		// 800-pixel width is capped at 579.
		ImageIO.write(new BufferedImage(800, 10, BufferedImage.TYPE_INT_RGB), "png", new File(preview.toFile(), "sunset.jpg"));
		// Before any update, the info text reads as an empty string.
		assertEquals("", new HomePageManager().getHomePage().getInfoText());
		HomePage page = update("News", "Spring photos", 1);
		assertEquals("News", page.getHeader());
		assertEquals("Spring photos", page.getInfoText());
		assertEquals(1, page.getAssetId());
		assertEquals(579, page.getMaxDisplayImageWidth());
	}

	@Test
	void aNarrowWidthStaysAndAnUnreadableOneGivesTheCap() throws Exception {
		ImageIO.write(new BufferedImage(400, 10, BufferedImage.TYPE_INT_RGB), "png", new File(preview.toFile(), "harbour.png"));
		// 400 is under the cap, so the image width is kept.
		assertEquals(400, update("blank", "blank", 2).getMaxDisplayImageWidth());
		// No preview image is written for asset 3, so the width falls back to the cap of 579, and
		// the text "blank" reads back as an empty string.
		HomePage page = update("blank", "blank", 3);
		assertEquals("", page.getHeader());
		assertEquals("", page.getInfoText());
		assertEquals(579, page.getMaxDisplayImageWidth());
	}
}
