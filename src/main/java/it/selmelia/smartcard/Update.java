/*
 * Reads auto.update from the properties file. Only "true" in any letter case returns true. A
 * missing key returns false, and so does a failed load, which skips the logging.
 */
package it.selmelia.smartcard;

import java.util.Properties;

public class Update {

	public static boolean search() {

		try {
		    Properties property = PropertiesUtil.getProperties();
		    String au = property.getProperty("auto.update");

			if (au != null && au.equalsIgnoreCase("true")) {
				CRSManagerLogger.getLogger().info("auto update enabled");
				return true;
			} else {
				CRSManagerLogger.getLogger().info("auto update disabled");
				return false;
			}

		} catch (Exception e) {
			return false;
		}
	}
}
