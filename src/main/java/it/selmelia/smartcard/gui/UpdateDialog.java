/*
 * Runs in the background to check for a newer release. When one exists, it downloads the installer
 * for the current operating system and shows UpdatePanel. run reads product.version from the
 * application properties, asks Utility for the server version and compares the two. Each failure
 * path only logs, and any exception ends the thread with a warning.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.OSValidator;
import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.Utility;

import java.util.Properties;

import javax.swing.JFrame;

/**
 * Thread che controlla la presenza di aggiornamenti sul sito di supporto
 * e, se disponibili, li scarica.
 */
public class UpdateDialog extends Thread {

	/**
	 * Owner frame handed to UpdatePanel after a successful download.
	 */
	private JFrame jfc = null;
	
	public UpdateDialog(JFrame jf){
		this.jfc = jf;
	}
	
	public void run(){
		try{
		    Properties prop = PropertiesUtil.getProperties();
		    
		    String currentProdVer = prop.getProperty("product.version");
		    CRSManagerLogger.getLogger().info("current version: " + currentProdVer);
		    
		    String serverVer = Utility.getProductVersion();
		    if (serverVer != null){
		    	CRSManagerLogger.getLogger().info("server version: " + serverVer);
		    	
		    	// Only a positive comparison starts a download; zero or negative logs that the
		    	// application is current.
		    	if(Utility.compareVersions(serverVer, currentProdVer) > 0){
		    		CRSManagerLogger.getLogger().info("scarico l'aggiornamento....");
		    		
		    		boolean ret = false;
		    		// The prefix is joined directly to the file name, so a configured value must
		    		// end with its path separator.
		    		String urlPrefix = prop.getProperty("update.download.url", "https://support.example/components/");
	    			String winFilename 	 = "CRSManager.zip";
	    			String linuxFilename = "CRSManager.run";
	    			String macFilename 	 = "CRSManager.bz2";
	    			
	    			// The three OS checks are independent, so ret holds the result of the last
	    			// matching one; if none matches, ret stays false and no panel appears.
	    			if(OSValidator.isWindows()){
		    			ret = Utility.downloadFile(urlPrefix + winFilename, winFilename);
		    		}
		    		if(OSValidator.isLinux()){
		    			ret = Utility.downloadFile(urlPrefix + linuxFilename, linuxFilename);
		    		}
		    		if (OSValidator.isMac()){
		    			ret = Utility.downloadFile(urlPrefix + macFilename, macFilename);
		    		}
		    		
		    		// The panel appears only when the download call returned true; a false result
		    		// is not logged here.
		    		if(ret){
		    			new UpdatePanel(this.jfc);
			    	}
		    		
		    		
		    	}
		    	else{
		    		CRSManagerLogger.getLogger().info("l'applicazione e' aggiornata!!");
		    	}
		    	
		    }else{
		    	CRSManagerLogger.getLogger().warning("aggiornamento fallito, si e' verificato un errore durante la connessione al sito support.example");
		    }
		}
		catch(Exception e){
			CRSManagerLogger.getLogger().warning("controllo aggiornamenti fallito: " + e);
		}
	}
}
