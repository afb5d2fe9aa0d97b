/*
 * Checks the setup for common problems and returns a message for the first one found, or null when
 * none is found. On Windows a 64-bit JVM is reported first. Then the properties file must exist,
 * and then the file named by path.library in it. Any exception during the checks also returns
 * null.
 */
package it.selmelia.smartcard;

import java.io.File;
import java.util.Properties;

public class Diagnostic {
	
	boolean javaError = false;
	
	private static final String NON_PRESENTE_IL_FILE_RICHIESTO = "Non e' presente il file richiesto: ";
	
	
	public static String findProblems() {
		try {
			//controllo versione 64bit windows
			if (OSValidator.isWindows()) {
				// sun.arch.data.model is specific to the JVM and may be absent, which is why the
				// comparison below guards against null.
				String javaArch = System.getProperty("sun.arch.data.model");
				CRSManagerLogger.getLogger().info("running on java environment " + javaArch + " bit");
				
				if (javaArch != null && javaArch.equals("64")) {
					CRSManagerLogger.getLogger().info("#####################################################");
					CRSManagerLogger.getLogger().info("Rilevata una versione a 64 bit di java. Scaricare " +
							"ed installare la versione a 32 bit e configurare il file CRSManager/bin/crsWindows.bat in modo che utilizzi " +
							"la Java Runtime Environment corretta!");
					CRSManagerLogger.getLogger().info("#####################################################");
					return "Stai utilizzando Java a 64 bit: per il corretto funzionamento e'" +
							"richiesta la versione a 32.";
				}
			}
			String pp = PropertiesUtil.getPropertiesPath();
			if (pp == null || !new File(pp).exists() ) {
				// Calls getPropertiesPath a second time. After a failed first load this call
				// returns the stored path rather than null.
				return NON_PRESENTE_IL_FILE_RICHIESTO + PropertiesUtil.getPropertiesPath();
			}
			
		    Properties property = PropertiesUtil.getProperties();
		    String libPath = property.getProperty("path.library");
		    
		    // If path.library is missing, new File(null) throws NullPointerException, which the
		    // catch below turns into null.
		    File f = new File(libPath);
			if (f.exists()) {
				return null;
			} else {
				return NON_PRESENTE_IL_FILE_RICHIESTO + libPath;
			}
		    
		    
		} catch (Exception e) {
			return null;
		}
	}

}
