/*
 * Asks the platform desktop to open a file with its associated application. It logs and returns
 * quietly when desktop support is missing or opening fails, so callers never see an exception.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;

import java.awt.Desktop;
import java.io.File;

public class FileViewer {
	
	/**
	 * Rivisualizza il file.
	 *
	 * @param filename the filename
	 */
	public void visualize(String filename){
		if (!Desktop.isDesktopSupported()) {
			CRSManagerLogger.getLogger().warning("Desktop is not supported (fatal)");
			return;
		}
		Desktop desktop = Desktop.getDesktop();
		if (!desktop.isSupported(Desktop.Action.OPEN)) {
			CRSManagerLogger.getLogger().warning("Desktop doesn't support the open action (fatal)");
			return;
		}
		try {
			CRSManagerLogger.getLogger().info("try to open "+filename);
			// Any exception from open, such as a missing file or no associated application, is
			// only logged at warning level with its message.
			desktop.open(new File(filename));
		}
		catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error opening file: "+ e.getMessage());
		}
		
		return;
	}

}
