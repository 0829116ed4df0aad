/*
 * Runs ZoomifyImageGenerator and ZoomifyFormat against a fresh test database directory and an
 * external executable given as a file. The main entry point finds the executable through the
 * zoomifyExe system property, while ZoomifyFormat takes it as a constructor argument. Failures are
 * expected as exceptions whose message carries the process's error output.
 */
package se.c2.imaging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.TestDb;

class ZoomifyImageGeneratorTest {
	private static final File EXE = new File("stubs/zoomify/zoom.exe");
	private static Path dir;

	@BeforeAll
	static void database() throws Exception {
		dir = TestDb.create();
	}

	@Test
	void writesAPyramidForEachAssetWithAnOriginal() throws Exception {
		// Set only around main and cleared in finally, so the property doesn't leak into other
		// tests even if main throws.
		System.setProperty("zoomifyExe", EXE.getAbsolutePath());
		try {
			ZoomifyImageGenerator.main(new String[0]);
		} finally {
			System.clearProperty("zoomifyExe");
		}
		Path zoomify = dir.resolve("var/repository/zoomify");
		assertTrue(Files.exists(zoomify.resolve("sunset.pff")));
		assertTrue(Files.exists(zoomify.resolve("harbour.pff")));
		// This asset has no original, so no pyramid file is written for it.
		assertFalse(Files.exists(zoomify.resolve("report.pff")));
	}

	@Test
	void aMissingInputFailsWithTheExecutablesMessage() {
		ZoomifyFormat format = new ZoomifyFormat(dir.toFile(), EXE);
		Exception e = assertThrows(Exception.class, () -> format.generate(new File(dir.toFile(), "missing.jpg"), 9, true));
		assertTrue(e.getMessage().contains("input file not found"), e.getMessage());
	}

	@Test
	void anExecutableThatWritesMuchOutputDoesNotHang() throws Exception {
		Path chatty = dir.resolve("chatty.sh");
		// Writes 200000 bytes to each of stdout and stderr, then exits 1. A runner that read the
		// streams one after the other, or not at all, could block once a pipe buffer fills.
		Files.writeString(chatty, "#!/bin/sh\nyes out | head -c 200000\nyes err | head -c 200000 >&2\nexit 1\n");
		assertTrue(chatty.toFile().setExecutable(true));
		ZoomifyFormat format = new ZoomifyFormat(dir.toFile(), chatty.toFile());
		Exception e = assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> assertThrows(Exception.class, () -> format.generate(new File(dir.toFile(), "a.jpg"), 9, true)));
		// The message ends with all of stderr, 50000 lines of err, so the error stream must be
		// read in full.
		assertTrue(e.getMessage().endsWith("failed: " + "err\n".repeat(50000)));
	}
}
