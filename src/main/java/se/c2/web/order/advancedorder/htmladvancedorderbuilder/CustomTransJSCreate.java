package se.c2.web.order.advancedorder.htmladvancedorderbuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import se.c2.util.resources.RM;

/**
 * Writes customTransformation.js: the CustomOrder settings (media resolutions, units and their
 * conversions, convertible file types) as one JavaScript object for the advanced order page.
 */
public class CustomTransJSCreate {
	private static final String SECTION = "CustomOrder";

	public void createFile(String path) throws IOException {
		StringBuilder js = new StringBuilder("var customTransformation = {\n");
		for (String key : RM.getKeys(SECTION)) {
			js.append("  \"").append(escape(key)).append("\": \"").append(escape(RM.getString(SECTION, key))).append("\",\n");
		}
		js.append("};\n");
		Files.write(Paths.get(path), js.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
