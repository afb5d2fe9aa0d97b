/*
 * Finds and loads crsManager.properties: from user.dir on Mac, ~/.crsmanager on Linux,
 * ~/crsmanager on Windows, and otherwise from the filesystem root, since only the separator comes
 * before the name. Each getProperties call reads the file again and stores its path in a static
 * field, which getPropertiesPath reuses. getDefaultWindowsProperties reads a fallback file
 * relative to the working directory.
 */
package it.selmelia.smartcard;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PropertiesUtil {

	private static String propertiesPath = null;

	/**
	 * On the first call a failed load returns null, even though getProperties has already stored
	 * the path. Later calls return that stored path without trying to load again.
	 */
	public static String getPropertiesPath() {
		if (propertiesPath == null) {
			try {
				getProperties();
			} catch (Exception e) {
				return null;
			}
		}

		return propertiesPath;
	}

	public static Properties getProperties() throws Exception {
		StringBuffer propertyPath = new StringBuffer();

		try {

			String userhome = System.getProperty("user.home");

			if (OSValidator.isMac()) {
				propertyPath.append(System.getProperty("user.dir"));// da
																	// utilizzare
																	// su MAC
				System.out.println("running on MAC os");
			} else if (OSValidator.isWindows() || OSValidator.isLinux()) {
				propertyPath.append(userhome);
				propertyPath.append(File.separator);
				if (OSValidator.isLinux()) {
					propertyPath.append(".crsmanager");
					System.out.println("running on Linux os");
				}  else {
					propertyPath.append("crsmanager");
					System.out.println("running on Windows os");
				}
			}
			propertyPath.append(File.separator);
			propertyPath.append("crsManager.properties");

			Properties property = new Properties();
			// Stored before loading, so the path stays recorded even when the load below throws.
			propertiesPath = propertyPath.toString();
			System.out.println("try to load: " + propertiesPath);
			try (FileInputStream in = new FileInputStream(propertiesPath)) {
				property.load(in);
			}
			System.out.println("found!");
			return property;
		} catch (Exception e) {
			System.out.println("error loading properties: "
					+ propertyPath.toString());
			// The exception is rethrown after printing, so callers decide how to handle a missing
			// or unreadable file.
			throw e;
		}
	}
	
	/**
	 * Method used to get properties default location on windows
	 * @return default java.util.Properties file containing
	 * <b>/install.user.dir</b> windows default path
	 * @throws Exception
	 */
	public static Properties getDefaultWindowsProperties() throws Exception {
		StringBuffer propertyPath = new StringBuffer();

		try {

			
			Properties property = new Properties();
			// Resolves to ../install.user.dir/crsmanager.properties from the working directory;
			// this file name is all lower case, unlike the user file.
			String winDefaultPropertiesPath = ".." + File.separator + 
				"install.user.dir" + File.separator  + "crsmanager.properties";
			
			System.out.println("try to load: " + winDefaultPropertiesPath);
			try (FileInputStream in = new FileInputStream(winDefaultPropertiesPath)) {
				property.load(in);
			}
			System.out.println("found!");
			return property;
		} catch (Exception e) {
			System.out.println("error loading properties: "
					+ propertyPath.toString());
			throw e;
		}
	} 
}
