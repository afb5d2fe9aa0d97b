/*
 * Loads one PKCS#11 module once and keeps it in a static field. The library path comes from
 * path.library in the properties file. Each load failure reaches the caller as a
 * LoadP11ModuleException with a display message.
 */
package it.selmelia.smartcard;

import iaik.pkcs.pkcs11.DefaultInitializeArgs;
import iaik.pkcs.pkcs11.Info;
import iaik.pkcs.pkcs11.Module;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * wrapper class to get PKCS#11 module instance
 */
public class P11Module {

	private static Module pkcs11Module = null;
	 
	private static final String PATH_LIBRARY = "path.library";

	/**
	 * get pkcs11Module instance, loading it on first use
	 * @return the initialized PKCS#11 module
	 * @throws Exception 
	 * @throws FileNotFoundException 
	 */
	public static Module getInstance() throws FileNotFoundException, Exception {
		
		// The first successful call loads the module; later calls return the cached module without
		// reading the properties again.
		if (pkcs11Module == null) {
			loadP11Module();
		}
		return pkcs11Module;
	}
	
	/**
	 * try to load pkcs#11 module
	 * @throws LoadP11ModuleException 
	 */
	private static void loadP11Module() throws LoadP11ModuleException {

		Properties property = null;
		try {
			
			property = PropertiesUtil.getProperties();
			String libPath = property.getProperty(PATH_LIBRARY);
			
			// A missing path.library key makes new File(null) throw NullPointerException, which
			// the Throwable branch below wraps.
			File f = new File(libPath);

			if (!f.exists()) {
				LoadP11ModuleException lp11exc = new LoadP11ModuleException();
				CRSManagerLogger.getLogger().info("### File '" + libPath + "' not found."); 
				
				lp11exc.setErrMessage("Controllare la configurazione del sw CRS. Per proseguire inserire il percorso corretto delle PKCS#11 nel menu'Configurazione");
				// Thrown inside the try, so it reaches the Throwable catch, which logs it and
				// rethrows it unchanged.
				throw lp11exc;
			}

			
			Module module = Module.getInstance(libPath);
			
			// Default arguments are passed to the library's initialize step; the module is kept,
			// and getInfo called, only after it succeeds, so a failed load is tried again.
			module.initialize(new DefaultInitializeArgs());
			pkcs11Module = module;

			Info info = pkcs11Module.getInfo();

			CRSManagerLogger.getLogger().info("##########################");
			CRSManagerLogger.getLogger().info(info.toString());
			CRSManagerLogger.getLogger().info("##########################");

		} catch (IOException ioe) {
			ioe.printStackTrace();
			LoadP11ModuleException lp11exc = new LoadP11ModuleException ();
			lp11exc.setErrMessage(ioe.getMessage());
			// The new exception takes over the stack trace and message, but the IOException is not
			// attached as its cause.
			lp11exc.setStackTrace(ioe.getStackTrace());
			throw lp11exc;
		} catch (Throwable th) {
			CRSManagerLogger.getLogger().warning("### Errore nel caricamento del modulo p11: " + th);
			th.printStackTrace();
			// Keeps the message set for a missing library instead of replacing it with a generic
			// one.
			if (th instanceof LoadP11ModuleException) {
				throw (LoadP11ModuleException)th;
			} 
			
			LoadP11ModuleException lp11exc = new LoadP11ModuleException ();
			lp11exc.setStackTrace(th.getStackTrace());
			lp11exc.setErrMessage(th.getMessage());
			throw lp11exc; 
			
		}

	}

}
