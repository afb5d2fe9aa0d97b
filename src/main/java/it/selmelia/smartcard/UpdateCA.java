/*
 * Reads auto.update.ca from the properties file. Only "true" in any letter case returns true. A
 * missing key returns false, and so does a failed load, which skips the logging.
 */
package it.selmelia.smartcard;

import java.util.Properties;

public class UpdateCA {

	public static boolean search() {
		try {
		    Properties property = PropertiesUtil.getProperties();
		    String auCA = property.getProperty("auto.update.ca");
			if (auCA != null && auCA.equalsIgnoreCase("true")) {
				CRSManagerLogger.getLogger().info("auto update c.a. enabled");
				return true;
			} else {
				CRSManagerLogger.getLogger().info("auto update c.a. disabled");
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
