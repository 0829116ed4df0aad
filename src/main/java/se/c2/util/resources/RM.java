/*
 * Holds a static snapshot of the bootstrap file and answers section settings by querying the
 * Properties table through the context's broker. register must run before getBootstrap and the
 * locale, application path and client name getters, which throw IllegalStateException otherwise.
 * realUnregister clears the snapshot again. getSystemPath and getResourcesPath return null until
 * register has run.
 */
package se.c2.util.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The resource manager. register() reads the bootstrap file
 * <systemPath><resourcesFolder>/airport.properties (system properties systemPath and
 * resourcesFolder); the settings of every section are rows of table Properties, keyed
 * "Section.key", read afresh on every call.
 */
public final class RM {
	public static final String SEPARATOR = File.separator;

	/**
	 * Volatile so that getBootstrap, which takes no lock, sees the Properties that register
	 * published; null means not registered.
	 */
	private static volatile Properties bootstrap;
	private static String systemPath;
	private static String resourcesPath;

	private RM() {
	}

	public static synchronized void register() {
		systemPath = System.getProperty("systemPath", System.getProperty("user.dir"));
		// Both slash kinds become the platform separator, so "\\config" and "/config" name the
		// same folder. The folder is appended directly to systemPath, so it has to begin with a
		// separator.
		String folder = System.getProperty("resourcesFolder", "/config").replace('\\', File.separatorChar).replace('/', File.separatorChar);
		resourcesPath = systemPath + folder;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(resourcesPath, "airport.properties"))) {
			props.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the bootstrap file in " + resourcesPath, e);
		}
		// Assigned only after a successful load, so a failed register leaves any earlier snapshot
		// in place.
		bootstrap = props;
	}

	public static synchronized void realUnregister() {
		bootstrap = null;
	}

	/** A value of the bootstrap file. */
	public static String getBootstrap(String key) {
		// Read once into a local, so a realUnregister that runs between the check and the lookup
		// cannot cause a NullPointerException.
		Properties props = bootstrap;
		if (props == null) {
			throw new IllegalStateException("RM is not registered");
		}
		return props.getProperty(key);
	}

	/** The setting, or null when it is missing. */
	public static String getString(String section, String key) {
		StatementBundle query = new StatementBundle("SELECT propValue FROM Properties WHERE propkey=?");
		query.addValue(section + "." + key);
		RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
		// Only the first row is used; a row whose propValue is null also gives null.
		return rows.hasNext() ? (String) rows.getElement("propValue") : null;
	}

	public static String getString(String section, String key, String dflt) {
		String value = getString(section, key);
		return value == null ? dflt : value;
	}

	/** The keys of a section, without the section prefix. */
	public static List<String> getKeys(String section) {
		StatementBundle query = new StatementBundle("SELECT propkey FROM Properties WHERE propkey LIKE ? ORDER BY propkey");
		query.addValue(section + ".%");
		RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
		List<String> keys = new ArrayList<>();
		for (; rows.hasNext(); rows.next()) {
			// Drops the section name and its dot: with section "CustomOrder" (11 characters),
			// "CustomOrder.unit" becomes substring(12), which is "unit".
			keys.add(((String) rows.getElement("propkey")).substring(section.length() + 1));
		}
		return keys;
	}

	public static Locale getLocale() {
		return Locale.forLanguageTag(getBootstrap("locale"));
	}

	public static String getApplicationPath() {
		return getBootstrap("applicationPath");
	}

	public static String getClientName() {
		return getBootstrap("clientName");
	}

	public static String getSystemPath() {
		return systemPath;
	}

	public static String getResourcesPath() {
		return resourcesPath;
	}
}
