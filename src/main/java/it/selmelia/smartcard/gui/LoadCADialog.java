/*
 * Runs on its own thread: it opens a CALoaderPanel over the given frame, calls
 * LoadCACert.getInstance() between two log lines, then closes the panel through disposeDialog once
 * that call returns.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.sign.pkimw.trustedca.LoadCACert;

import javax.swing.JFrame;

public class LoadCADialog extends Thread {
	
	/**
	 * In realta' si occupa solo di mostrare la window il resto (reale import 
	 * dei certificati di C.A.) viene fatto da LoadCACert. 
	 */
	private JFrame jfc = null;
	
	public LoadCADialog(JFrame jf){
		jfc = jf;
	}
	
	public void run() {
		CALoaderPanel wp = new CALoaderPanel(jfc);
		CRSManagerLogger.getLogger().info("CA loading start....");
		LoadCACert.getInstance();
		CRSManagerLogger.getLogger().info("CA loaded!");
		 //Dopo che ha caricato i certificati "forza" la chiusura della dialog
		wp.disposeDialog();
	}

}
