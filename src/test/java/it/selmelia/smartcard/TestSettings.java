/*
 * Loads the shipped default properties from a path relative to the working directory, applies the
 * overrides and stores the result under the user's home, replacing any earlier file.
 */
package it.selmelia.smartcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Writes the settings file where PropertiesUtil reads it: the shipped defaults with some values changed. */
public final class TestSettings {

	private TestSettings() {
	}

	public static void install(String... keysAndValues) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream("../install.user.dir/crsmanager.properties")) {
			properties.load(in);
		}
		// Arguments alternate key and value; an odd count makes the last key read past the array
		// and throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		File file = new File(System.getProperty("user.home"), ".crsmanager/crsManager.properties");
		// Creates the settings folder so the first run on a fresh home directory can write the
		// file.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}
}
