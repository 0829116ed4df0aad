/*
 * Builds an installation under a fresh temporary directory: a bootstrap file, an H2 database
 * loaded from the schema and seed scripts, repository paths rebased into the directory, and copied
 * original files. RM is registered on that directory last, so AirportContext then reaches this
 * database. useSmtpPort writes through the registered broker, so create must run before it.
 */
package se.c2;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.h2.tools.RunScript;

import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * A fresh seeded database in a new temporary system path, with the file repositories moved
 * under it and the seed's original files copied there; RM is registered on it.
 */
public final class TestDb {
	/**
	 * H2 options: SQL Server compatibility, case-insensitive identifiers, DB_CLOSE_DELAY=-1 to
	 * keep the database alive after the last connection closes, and NON_KEYWORDS so that VALUE can
	 * serve as an identifier.
	 */
	private static final String MODE = ";MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";

	private TestDb() {
	}

	public static Path create() throws Exception {
		Path dir = Files.createTempDirectory("airport");
		Files.createDirectories(dir.resolve("config"));
		String db = dir.resolve("db/airport").toString();
		// The bootstrap URL names the same database file and options as the connection below, so
		// the application opens the seeded data.
		Files.writeString(dir.resolve("config/airport.properties"), "db.url=jdbc:sqlserver:h2:" + db + MODE
				+ "\ndb.user=sa\ndb.password=\nclientName=test\nlocale=en\napplicationPath=" + dir.resolve("web") + "\n");
		try (Connection con = DriverManager.getConnection("jdbc:h2:" + db + MODE, "sa", "")) {
			for (String script : new String[] { "/db/schema.sql", "/db/seed.sql" }) {
				try (Reader in = new InputStreamReader(TestDb.class.getResourceAsStream(script), StandardCharsets.UTF_8)) {
					RunScript.execute(con, in);
				}
			}
			// Puts the temporary directory and a separator in front of every repository path, so a
			// stored relative path p resolves to <dir>/p.
			try (PreparedStatement ps = con.prepareStatement("UPDATE FileRepository SET absoluteUNC = CONCAT(?, absoluteUNC)")) {
				ps.setString(1, dir + File.separator);
				ps.executeUpdate();
			}
		}
		Path originals = Files.createDirectories(dir.resolve("var/repository/original"));
		// Copies only the top-level entries of the working directory's var/repository/original;
		// Files.list does not recurse.
		try (var files = Files.list(Paths.get("var/repository/original"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, originals.resolve(file.getFileName()));
			}
		}
		System.setProperty("systemPath", dir.toString());
		// Both properties must be set before register reads them; RM turns the backslash into the
		// platform separator.
		System.setProperty("resourcesFolder", "\\config");
		RM.register();
		return dir;
	}

	/** Points the setting Settings.SMTPPort at a test's local SMTP server. */
	public static void useSmtpPort(int port) throws Exception {
		StatementBundle stmt = new StatementBundle("UPDATE Properties SET propValue=? WHERE propkey='Settings.SMTPPort'");
		stmt.addValue(String.valueOf(port));
		AirportContext.context().getBroker().executeQuery(stmt);
	}
}
