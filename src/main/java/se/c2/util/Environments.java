package se.c2.util;

import se.c2.util.resources.RM;

/**
 * The environments a program can run in; register() points the resource manager at the
 * environment's bootstrap file before AirportContext is used.
 */
public enum Environments {
	/** The demo installation: system path from the systemPath property, else the working directory. */
	BongDemo("/config");

	private final String resourcesFolder;

	Environments(String resourcesFolder) {
		this.resourcesFolder = resourcesFolder;
	}

	public void register() {
		System.setProperty("resourcesFolder", resourcesFolder);
		RM.register();
	}
}
