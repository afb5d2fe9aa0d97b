package it.selmelia.smartcard.sign;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.objects.CharArrayAttribute;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.ErrorMapper;
import it.selmelia.smartcard.LoadP11ModuleException;
import it.selmelia.smartcard.P11Module;
import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.pin.apdu.APDUCommand;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.bouncycastle.cms.CMSSignedData;

/**
 * legge il file dal filesystem locale, lo firma con il token ed il pin forniti e
 * salva il file firmato in file system locale
 */
public class SmartCardSignature {
	
	public static final boolean RO_SESSION = false;
	public static final boolean RW_SESSION = true;

	/** esegue la firma di un file */
	public String execute(String pin, String fileToSignPath) throws LoadP11ModuleException, Throwable {

		APDUCommand apduCommand = new APDUCommand();
		String ret = apduCommand.checkCard();
		if (!ret.equalsIgnoreCase("OK")) {
			throw new Exception(ret);
		}

		// firma con il token ed il PIN forniti e salva il file firmato in
		// file system locale
		Session session = null;
		boolean logged = false;
		String smartcardObjectLabel = null;
		try {

			// leggo il file da firmare
			String outputFilename=null;// (diventera .p7m)
			byte[] toSign = getBytesFromFile(new File(fileToSignPath));

			// get an instance of the PKCS#11 wrapper
			Module pkcs11Module = null;
			Token token;
			Slot[] slotsWithToken = null;
			try {
				pkcs11Module = P11Module.getInstance();
				token = null;
			} catch (LoadP11ModuleException load) {
				throw load;
			}


			try {
				// get a list of the slots with tokens attached
				slotsWithToken = pkcs11Module.getSlotList(true);
				// for the sake of simplicity we simply take the first slot
				token = slotsWithToken[0].getToken();
				CRSManagerLogger.getLogger().info("token info: " + token.getTokenInfo());
			} catch (Exception e) {
				CRSManagerLogger.getLogger().warning("Carta non rilevata");
				throw new Exception("Carta non rilevata");
			}

			// open a read only session
			session = token.openSession(Token.SessionType.SERIAL_SESSION, SmartCardSignature.RO_SESSION, null, null);

			// get the token info
			TokenInfo tokenInfo = token.getTokenInfo();

			// if we need to login to the token, we use the given PIN
			if (tokenInfo.isLoginRequired()) {
				session.login(Session.UserType.USER, pin.toCharArray());
				logged = true;
			}

			// define a template for the search and
			// set the search criteria in the template
			// we search for keys that allow signing
			RSAPrivateKey searchTemplate = new RSAPrivateKey();
			searchTemplate.getSign().setBooleanValue(Boolean.TRUE);

			session.findObjectsInit(searchTemplate);
			RSAPrivateKey signatureKey = null;
			Object[] matchingKeys = null; 
			matchingKeys	= session.findObjects(1);
			if (matchingKeys.length <= 0) {
				CRSManagerLogger.getLogger().info("we have not found a suitable key, we cannot continue");
				throw new Exception("we have not found a suitable key, we cannot continue");
			}			
			signatureKey = (RSAPrivateKey)matchingKeys[0];
			CRSManagerLogger.getLogger().info("RSAPrivateKey found!");	

			// get the id from this key
			byte[] keyID = signatureKey.getId().getByteArrayValue();

			// we search for the corresponding X509PublicKeyCertificate
			X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();
			certificateTemplate.getId().setByteArrayValue(keyID);

			// reinitialize the object because we are going to perform the next search
			session.findObjectsFinal();
			// now we search for the corresponding X509PublicKeyCertificate
			X509Certificate usercert = null;
			session.findObjectsInit(certificateTemplate);
			X509PublicKeyCertificate cert = null;
			iaik.pkcs.pkcs11.objects.Object[] correspondingCertificates = session.findObjects(1);
			if (correspondingCertificates.length > 0) {
				// there is a corresponding X.509 certificate. We use the first one we find
				cert =   (X509PublicKeyCertificate)correspondingCertificates[0];
				CRSManagerLogger.getLogger().info("public key found!");
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				byte[] derCert = cert.getValue().getByteArrayValue();
				usercert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(derCert));

				CRSManagerLogger.getLogger().info("signer dn: " + usercert.getSubjectDN().toString());	

				// label for further use if required from PKCS#7 letura del tesserino
				CharArrayAttribute certLabel = cert.getLabel();
				smartcardObjectLabel = certLabel.toString();
				CRSManagerLogger.getLogger().info("certificate label on smartcard: " + smartcardObjectLabel);
			}
			// reinitialize the object because we are going to perform the next search
			session.findObjectsFinal();

			boolean signAsCaDES = this.requiredCadesSignature();
			byte[] signedByteArray = null;
			if (signAsCaDES) {
				// CaDES
				// verifico se e' gia' firmato
				boolean isSigned = false;
				try {
					new CMSSignedData(toSign);
					isSigned = true;
				} catch (Exception ex) {
					isSigned = false;
				}

				// istanzio la classe in base al fatto che sia o meno gia' firmato
				if (isSigned==false) {
					CRSManagerLogger.getLogger().info("not signed, use CaDESSignature");
					CaDESSignature cs = new CaDESSignature();
					signedByteArray = cs.sign(pin, toSign, smartcardObjectLabel);
					outputFilename   = fileToSignPath + ".p7m";
				} else {
					CRSManagerLogger.getLogger().info("already signed, use AddParallelCaDESSignature");
					AddParallelCaDESSignature pcs = new AddParallelCaDESSignature();
					signedByteArray = pcs.addParallelSignature(pin, 
							fileToSignPath,
							smartcardObjectLabel, 
							smartcardObjectLabel);

					// decido come chiamare il file con la seconda firma in base all'estensione
					if (!(fileToSignPath.endsWith(".p7m"))) {
						outputFilename   = fileToSignPath + ".p7m";
					}else{
						// escludo i .p7m che andro' a fare
						outputFilename = fileToSignPath.substring(0,fileToSignPath.length()-4)+ "(1).p7m";
					};
				}
			} else {
				// PKCS#7
				outputFilename   = fileToSignPath + ".p7m";
				Pkcs7Signature pkcs7 = new Pkcs7Signature();
				signedByteArray = pkcs7.sign(session, toSign, signatureKey, cert, true);
			}
			// salvo il file firmato in file system locale
			saveToFile(signedByteArray, outputFilename);
			// return filename di output
			return outputFilename;

		} catch (Throwable ex) {
			// log dell'errore
			if (ex.getCause()!=null) {
				CRSManagerLogger.getLogger().info("error caused by: "+ex.getCause().toString());
			}
			if (ex.getMessage()!=null) {
				CRSManagerLogger.getLogger().info("error message: "+ex.getMessage());
			}
			StackTraceElement[] stackTrace = ex.getStackTrace();
			int len = stackTrace.length;
			for (int i=0; i < len; i++) {
				CRSManagerLogger.getLogger().info(stackTrace[i].toString());
				if (i==10) {
					// break dopo 10 log...
					break;
				}
			}
			if (ex instanceof LoadP11ModuleException) {
				throw (LoadP11ModuleException) ex;
			};

			// bsognerebbe separare l'eccezzione di pin errato da altre
			String errMessage = ex.getMessage();
			if (errMessage != null) {
				errMessage = ErrorMapper.getMessage(errMessage);
			}else {
				errMessage = "non disponibile";
			}
			Exception e =  new Exception(errMessage);
			e.setStackTrace(ex.getStackTrace());

			throw e;
		} finally {
			// close the session
			if (session != null) {
				try {
					if(logged){
						session.logout();
					}
				}catch (Exception e) {
				};
				session.closeSession();
				CRSManagerLogger.getLogger().info("Session successfully closed");
			}
		}
	}


	/** l'utilizzatore deve gestire da solo eventuali eccezioni */
	public void executeFromFolder(String pin, String folderToSign) throws LoadP11ModuleException, Throwable {
		File folder = new File(folderToSign);
		File[] files = folder.listFiles();
		if (files == null) {
			throw new Throwable(folderToSign);
		}
		Throwable th = null;
		for (int i = 0; i < files.length; i++) {
			File f = null;
			try {
				f = files[i];
				if (f.isFile()) {
					CRSManagerLogger.getLogger().info("Signing: "+f.getAbsolutePath());	
					this.execute(pin, f.getAbsolutePath());
				}
			}catch (Throwable thr) {
				thr.printStackTrace();
				CRSManagerLogger.getLogger().info("Error signing: "+f.getName());
				CRSManagerLogger.getLogger().info("Error message: " +thr);
				th = new Throwable(f.getName());
			}
		}
		if (th != null) {
			throw th;
		}
	}

	/** salva il file passato con il nome passato */
	private void saveToFile(byte[] signedArray, String filename) throws IOException {
		CRSManagerLogger.getLogger().info("try to save "+filename+" on disk....");
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(filename);
			fos.write(signedArray);
			CRSManagerLogger.getLogger().info("saved!");

		}catch (Exception e) {
			e.printStackTrace();
			CRSManagerLogger.getLogger().warning("Error saving file: " + e);
			throw e;
		} finally {
			try {
				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}

	}

	private byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = null;
		try {

			is = new FileInputStream(file);

			// Get the size of the file
			long length = file.length();

			if (length > Integer.MAX_VALUE) {
				throw new IOException("File is too large");
			}

			// Create the byte array to hold the data
			byte[] bytes = new byte[(int)length];

			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length
					&& (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
				offset += numRead;
			}
			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file "+file.getName());
			}
			return bytes;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			// Close the input stream
			try {
				if (null != is) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private boolean requiredCadesSignature() {
		Properties property = null;
		try{
			property = PropertiesUtil.getProperties();
			String requiredCades = property.getProperty("sign.cades");
			if (requiredCades.equalsIgnoreCase("true")) {
				CRSManagerLogger.getLogger().info("required CaDES signature from properties");
				return true;
			}
			CRSManagerLogger.getLogger().info("NOT required CaDES signature from properties");
			return false;
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error getting sign.cades from properties: " + e.toString());
			return false;
		}
	}



}
