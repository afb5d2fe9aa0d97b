/*
 * Builds two in-memory sets of trusted-CA lookup keys from X.509 certificate files on disk: one
 * from folders whose name starts with "elencopubblico" and one from the private folder. A lazily
 * created shared instance loads three folders in its constructor. Each file is parsed with the
 * BouncyCastle provider registered in the static block, turned into keys by LoadCACertUtils, and
 * stored as a map key with an empty-string value, so only presence matters. Callers read both maps
 * through the getters.
 */
package it.selmelia.smartcard.sign.pkimw.trustedca;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.OSValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class LoadCACert {

	private static LoadCACert instance = null;
	private static final String X_509_CERTIFICATE = "X.509";
	private static final String BOUNCYCASTLE_PROVIDER = "BC";

	/**
	 * Keys from the two "elencopubblico" folders; values are always "", and the TreeMap keeps keys
	 * sorted.
	 */
	private Map CATable = new TreeMap();
	/**
	 * Keys from every folder whose name does not start with "elencopubblico", here only
	 * "elencoprivato".
	 */
	private Map MyCATable = new TreeMap();
	
	static{
		// Registered once per class load so the "BC" provider name used when parsing resolves.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	public static LoadCACert getInstance() {
		if (instance == null) {
			instance = new LoadCACert();
		}
		return instance;
	}

	public LoadCACert() {
		loadCA("elencopubblico");
		loadCA("elencopubblico" + File.separator + "FD");
		loadCA("elencoprivato");
	}

	private void loadCA(String folder) {
		InputStream inStream;

		String dirPath = null;
		// On Linux or Windows the folder is resolved relative to the parent of the working
		// directory; elsewhere it is resolved under the working directory itself.
		if (!OSValidator.isLinux() && !OSValidator.isWindows())
			dirPath = System.getProperty("user.dir") + File.separator + folder;
		else
			dirPath = ".." + File.separator + folder;

		File dir = new File(dirPath);
		// list() yields null for a missing path or a non-directory; the loop condition then skips
		// everything, and a count of 0 is logged.
		String[] files = dir.list();

		int cont = 0;
		for (int i = 0; files != null && i < files.length; i++) {
			String filepath = files[i];
			if (filepath.equalsIgnoreCase("readme.txt"))
				continue;
			filepath = dirPath + File.separator + files[i];

			File cert = new File(filepath);
			// Skips subdirectories, so scanning "elencopubblico" does not also read its FD
			// subfolder, which is loaded separately.
			if (!cert.isFile())
				continue;

			inStream = null;
			try {
				inStream = new FileInputStream(cert);
				CertificateFactory cf = CertificateFactory.getInstance(
					X_509_CERTIFICATE,
					BOUNCYCASTLE_PROVIDER);
				
				X509Certificate caCert =
					(X509Certificate) cf.generateCertificate(inStream);
				String[] keys = LoadCACertUtils.createXmlKeysFromCertificate(caCert);
				
				if (keys != null)
				    for (int j = 0; j < keys.length; j++) {
						if (folder.startsWith("elencopubblico")) {
							// A key already present from an earlier file is left as is; the stored
							// value is never read for meaning.
							if (CATable.get(keys[j]) == null)
								CATable.put(keys[j], "");
						}
				        else {
							if (MyCATable.get(keys[j]) == null)
								MyCATable.put(keys[j], "");
						}
				}    
				cont++;
			} catch (Throwable e) {
				CRSManagerLogger.getLogger().warning(
					"execute() - error creating CA cert for: "
						+ dirPath
						+ File.separator
						+ files[i]);
				CRSManagerLogger.getLogger().warning("execute() - message: " + e);
			}
		}
		CRSManagerLogger.getLogger().info(
			"execute() - successfully imported " + cont + " CA certificate " + "from '" + folder + "'");
	}

	/**
	 * @return Returns the CATable.
	 */
	public Map getCATable() {
		return CATable;
	}
	/**
	 * @return Returns the myCAtable.
	 */
	public Map getMyCATable() {
		return MyCATable;
	}
}
