/*
 * Sets up one shared java.util.logging logger in a static initializer, writing FINE and above to a
 * single appending cns.log file; callers fetch it with getLogger. On Linux and Windows the folder
 * is ../logs relative to the working directory, elsewhere logs under user.dir. If the file handler
 * cannot be created, a message is printed and the logger has no file handler.
 */
package it.selmelia.smartcard;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class CRSManagerLogger {

	private static Logger logger = null;

	/**
	 * Creates the folder and any parents when absent, then asks for read, write and execute
	 * access; the boolean results are ignored.
	 */
	private static void checkCreateDir(StringBuffer logPath) {
		File f = new File(logPath.toString());
		if (!f.exists()) {
			f.mkdirs();
		}
		f.setWritable(true);
		f.setReadable(true);
		f.setExecutable(true);		
	}

	static {
		try {
			logger = Logger.getLogger("mylog");
			logger.setLevel(Level.FINE);
			// Size cap per file: 2000 * 1024 = 2,048,000 bytes. With a count of 1 the handler
			// keeps one file and starts it afresh when the cap is reached.
			int limit = 2000 * 1024;
			int numLogFiles = 1;
			
			FileHandler fh = null;
			StringBuffer logPath = new StringBuffer();
			if (OSValidator.isLinux() || OSValidator.isWindows()) {				
				logPath.append(".." + File.separator + "logs");
			} else {
				String userdir = System.getProperty("user.dir");
				logPath.append(userdir);
				logPath.append(File.separator + "logs");
			}
			checkCreateDir(logPath);
			logPath.append(File.separator);
			logPath.append("cns.log");
			
			
			// The last argument true appends to an existing cns.log instead of truncating it at
			// each start.
			fh = new FileHandler(logPath.toString(),
	            limit, numLogFiles, true);
			
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);

			System.out.println("log file: " + logPath.toString());

		} catch (Exception e) {
			System.out.println("impossibile creare il file cns.log: " + e);
		}
	}

	public static Logger getLogger() {
		return logger;
	}

}
