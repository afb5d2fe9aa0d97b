/*
 * Verifies every signature in a CMS/PKCS#7 signed file and returns one MapVerified result per
 * signer, or a single error entry when the file cannot be read or parsed. execute loads the file,
 * checks that it parses as CMSSignedData, and then hands the bytes to CMSVerifierBC. For each
 * signer that verified, it checks CA trust through PkiDispatcher, revocation through CRLManager,
 * the validity period and the key-usage flags, and then writes the extracted clear document to a
 * file derived from the input path. The private helpers extract the signer CN, test for a key
 * usage limited to non-repudiation, and read the whole file into memory.
 */
package it.selmelia.smartcard.sign.pkimw;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.Utility;
import it.selmelia.smartcard.sign.pkimw.crl.CDPStruct;
import it.selmelia.smartcard.sign.pkimw.crl.CRL;
import it.selmelia.smartcard.sign.pkimw.crl.MapPki;
import it.selmelia.smartcard.sign.pkimw.iaikcrl.CRLManager;
import it.selmelia.smartcard.sign.pkimw.trustedca.PkiDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Verifies a signed file and extracts the clear document.
 * 
 */

public class VerifySign 
{
	
	
	/**
	 * Outcome strings stored through setEsito on each result entry; only an entry whose outcome
	 * equals OK gets its clear document written to disk.
	 */
	private final static String PKIERROR_SIGNATURE_NOT_VERIFIED = "Firma non verificata.";
	/** Flag that indicates that everything's ok */
	private final static String OK = "OK";  
	
	private final static String PKIERROR_SIGNED_DATA_IS_NOT_PKCS7 = "Il file non e'firmato.";

	private final static String PKIERROR_READING_FILE = "Errore nella lettura del file.";
	private final static String PKIERROR_WRITING_FILE = "Errore nella scrittura del file.";

	
	/**
	 * Verifies the passed Cades signature , extracts the document from the
	 * signed data and returns the signer information.
	 * 
	 * 
	 */
	public Vector<MapVerified> execute(String signedFile) 
	{
		long start = System.currentTimeMillis(); // get timestamp
		Vector<MapVerified> vMapVerified = new Vector<MapVerified>();
		
		// Runs on every call; Security.addProvider returns -1 and changes nothing when a provider
		// with the same name is already installed, so repeated calls do not stack providers.
		Security.addProvider(new BouncyCastleProvider());		
		
		CRSManagerLogger.getLogger().info("execute BEGINS");
		CRSManagerLogger.getLogger().info("execute - signedFile: " + signedFile);

		// get signed document
		File in = new File(signedFile);
		byte[] document = null;
		try {
			// The whole file is held in memory for CMSVerifierBC. A read failure returns a vector
			// holding just one entry with the reading-error outcome and no signer data.
			document = getBytesFromFile(in);
		} catch (IOException e1) {
			e1.printStackTrace();
			CRSManagerLogger.getLogger().warning("execute - error loading file: " + e1);
			MapVerified verifiedObjectContainer = new MapVerified();
			verifiedObjectContainer.setEsito(PKIERROR_READING_FILE);
			vMapVerified.add(verifiedObjectContainer);
			return vMapVerified;
		}

		// check if signed file is PKCS7
		try {
			// The parse serves only as a format test: the parsed object is discarded, and the file
			// is read again through Utility.readFile. Any exception, not only a parse error,
			// yields the single not-signed entry.
			new CMSSignedData(Utility.readFile(signedFile));
		} catch (Exception e) {
			CMSSignatureInfo singleSignatureInfo = new CMSSignatureInfo();
			MapVerified mapSingleSignature = new MapVerified();
			CRSManagerLogger.getLogger().warning("execute - not signed: code " + singleSignatureInfo.getErrCode());

			mapSingleSignature.setEsito(PKIERROR_SIGNED_DATA_IS_NOT_PKCS7);
			vMapVerified.add(mapSingleSignature);
			return vMapVerified;
		}		
		
		CMSVerifierBC cmsVer = new CMSVerifierBC();
		// The overall status is only logged; the per-signer error codes below decide each entry's
		// outcome.
		CMSSignaturesResult cmssr = cmsVer.verifySignatures(document);
		if (cmssr.isSignatureStatus())
			CRSManagerLogger.getLogger().info("execute - verify signature status: TRUE");
		else
			CRSManagerLogger.getLogger().info("execute - verify signature : FALSE");
		
		// ciclo sul numero di firme
		for (int i=0; i<cmssr.getNSigners(); i++)
		{
			// Every iteration adds exactly one entry to the vector, including failed signers and
			// those ended by continue, so the result has one entry per signer reported by
			// getNSigners.
			MapVerified mapSingleSignature = new MapVerified();
			CMSSignatureInfo singleSignatureInfo = cmssr.getSingleSignerInfo(i);
			CRSManagerLogger.getLogger().info("execute - checking sign nr " + i);
			CRSManagerLogger.getLogger().info("execute - Error code: " + singleSignatureInfo.getErrCode());
			CRSManagerLogger.getLogger().info("execute - Error desc: " + singleSignatureInfo.getErrDesc());
			// check result
			if (singleSignatureInfo.getErrCode() == 0)
			{
				mapSingleSignature.setEsito(OK);
				// Every verified signer receives the same clear document, taken from the overall
				// result rather than from the signer info.
				mapSingleSignature.setVerifiedDocument(cmssr.getClearDoc());
				
				if (singleSignatureInfo.isP7())
				{
					CRSManagerLogger.getLogger().info("execute - signature type pkcs7");
					mapSingleSignature.setCades(false);
				}
				else
				{
					CRSManagerLogger.getLogger().info("execute - signature type CaDES");
					mapSingleSignature.setCades(true);
				}
				
				// signing time
				if(singleSignatureInfo.getSigningTime()!=null)
				{
					// Formatting errors are swallowed, which leaves the signing time unset instead
					// of failing the signer.
					try
					{
						Date d = singleSignatureInfo.getSigningTime();
						String ggmmaaaa = Calendario.toString(Calendario.FORMATO_GG_MM_AAAA, d);
						String hhmmss 	= Calendario.toString(Calendario.FORMATO_HH_MM_SS, d);
						mapSingleSignature.setSigningTime(ggmmaaaa + " - " + hhmmss);
						CRSManagerLogger.getLogger().info("execute - Signing time: " + ggmmaaaa + " - " + hhmmss);
					}
					catch (Exception e)
					{
						//non faccio nulla
					}
				}
				
				
				// Cn del signer
				X509Certificate cert = singleSignatureInfo.getSignerCert();
				// Holds the subject DN of the signer certificate, not its issuer, and extractCN
				// then reduces it to the CN value, or to an empty string when no CN component is
				// present.
				String issuer = cert.getSubjectDN().getName();
				issuer = extractCN(issuer);
				
				CRSManagerLogger.getLogger().info("execute - DN Signer: " + issuer); 
				mapSingleSignature.setSigner(issuer);
				// check if signer's certificate is trusted
				PkiDispatcher pkiD = new PkiDispatcher();
				// A return code of 0 means trusted. A code of -1 triggers a second lookup with the
				// flag set to false, and MyCATrusted is cleared only if that lookup also returns
				// -1. Any other code ends this signer with an error outcome, skipping the CRL,
				// validity and key-usage checks and the document write.
				int retCode = pkiD.isCATrusted(cert, true);
				
				if (retCode == 0)  // C.A. trusted
				{
					CRSManagerLogger.getLogger().info("C.A. TRUSTED!!");
				}
				else   //C.A. NOT TRUSTED
				{
					CRSManagerLogger.getLogger().warning("C.A. NOT TRUSTED!");

					if (retCode == -1)
					{
						mapSingleSignature.setCATrusted(false);
						retCode = pkiD.isCATrusted(cert, false);
						if (retCode == -1)
						{					
							mapSingleSignature.setMyCATrusted(false);
						}
					}
					else
					{
						if (retCode == DefCpki.PKIERROR_CANNOT_EXTRACT_USER_CERT_FROM_PKCS7) // errore nell'estrazione del certificato
						{
							mapSingleSignature.setEsito("errore nell'estrazione del certificato del firmatario");
							vMapVerified.add(mapSingleSignature);
							continue;						
						}
						else // si e' verificato un errore qualsiasi
						{
							mapSingleSignature.setEsito("si e'verificato un errore nella gestione del certificato del firmatario");
							vMapVerified.add(mapSingleSignature);
							continue;
						}
					}
				}
				// checked if the signer's certificate ia NOT revoked or NOT suspended
				try{
					// This block only finds and logs a CRL distribution point. With two or more
					// points it takes the first unless that URL does not start with http, in which
					// case it takes the second. An empty list makes get(0) throw, which is caught
					// here and clears CRLverified; the next block sets the flag again, so its
					// result prevails.
					CRL crl = new CRL();
					
					ArrayList list = crl.getCrlDPFromCert(cert);
					CDPStruct cdp  = null;
					
					if (list.size()>1)
					{
						cdp = (CDPStruct) list.get(0);
						
						if(!cdp.urlDownloadCrl.startsWith("http"))
							cdp = (CDPStruct) list.get(1);
					}
					else
						cdp = (CDPStruct) list.get(0);
					
					CRSManagerLogger.getLogger().info("CRL Download url:  " + cdp.urlDownloadCrl);
					
				}catch(Exception e){
					CRSManagerLogger.getLogger().warning("Error getting CRL cdp: " + e);
					
					mapSingleSignature.setCRLverified(false);
				}
				
				// return  - certificate has been suspended (-157) or revoked (-127), or CRL list unavailable (-208)
				try{
					CRLManager crlM = new CRLManager();
					// An esito of 0 sets CRLverified to true. Suspension and revocation store a
					// message that carries the revocation date, and a CRL that is not up to date
					// gets its own message. Every other nonzero code, and any exception, only
					// clears the flag.
					MapPki mapPki = crlM.revokeCert(cert, null);
					if (mapPki.getEsito() != 0){
						
						CRSManagerLogger.getLogger().warning("certificate isn't valid. Error code: " + mapPki.getEsito());
						String ggmmaaaa = null, hhmmss = null, msg = null;
						
						switch (mapPki.getEsito()) {
							case DefCpki.PKIERROR_CRL_NOT_UPDATED: 
								msg = "Non e'possibile verificare lo stato del certificato (CRL non aggiornata).";
								mapSingleSignature.setMsgCRLWarning(msg);
								mapSingleSignature.setCRLverified(false);
								break;
							case DefCpki.PKIERROR_CERTIFICATE_IS_SUSPENDED: 
								ggmmaaaa = Calendario.toString(Calendario.FORMATO_GG_MM_AAAA, mapPki.getRevocationDate());
								hhmmss 	 = Calendario.toString(Calendario.FORMATO_HH_MM_SS, mapPki.getRevocationDate());
								msg = "Il certificato e'stato sospeso (il " + ggmmaaaa + " alle " + hhmmss +")";
								mapSingleSignature.setMsgCRLWarning(msg);
								mapSingleSignature.setCRLverified(false);
								break;
							case DefCpki.PKIERROR_CERTIFICATE_IS_REVOKED: 
								ggmmaaaa = Calendario.toString(Calendario.FORMATO_GG_MM_AAAA, mapPki.getRevocationDate());
								hhmmss 	 = Calendario.toString(Calendario.FORMATO_HH_MM_SS, mapPki.getRevocationDate());
								msg = "Il certificato e'stato revocato (il " + ggmmaaaa + " alle " + hhmmss +")";
								mapSingleSignature.setMsgCRLWarning(msg);
								mapSingleSignature.setCRLverified(false);
								break;
							default: 
								mapSingleSignature.setCRLverified(false);
								break;
						}
					}else
						mapSingleSignature.setCRLverified(true);
						
				}catch(Exception e){
					CRSManagerLogger.getLogger().warning("Error getting CRL: " + e);
					mapSingleSignature.setCRLverified(false);
				}
				
				// checking whether signer's certificate is valid, i.e.
				// check validity data
				verifyCertificate(cert, mapSingleSignature);
				
				// is it legally signed ?
				boolean legalSigned = checkNonRepudiation(cert);
				mapSingleSignature.setLegalSigned(legalSigned);
				
				CRSManagerLogger.getLogger().info("execute - is legally signed:" + legalSigned);
		
				// The elapsed time is measured from the start of execute, so with several signers
				// each log line shows the cumulative time.
				long end = System.currentTimeMillis();
				end -= start; // calculates required time
								
				CRSManagerLogger.getLogger().info("execute - ENDS, operation has taken "+end+" ms");		
				String outFilename = "";
				// On this path the outcome is still OK, because trust failures leave through
				// continue and the CRL and validity checks only set warnings. A failed write
				// downgrades the outcome to the writing error.
				if (mapSingleSignature.getEsito().equalsIgnoreCase(OK))
				{
					outFilename = Utility.createVerifiedFilename(signedFile);
					File f = new File(outFilename);
					try
					{
						try (FileOutputStream fos = new FileOutputStream(f)) {
							fos.write(mapSingleSignature.getVerifiedDocument());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						mapSingleSignature.setEsito(PKIERROR_WRITING_FILE);
						CRSManagerLogger.getLogger().warning("execute - Error writing clear document on " + f.getName());
					}
				}

				vMapVerified.add(mapSingleSignature);
			}
			else
			{
				// A nonzero code maps to one of two outcomes: the not-PKCS7 code gives the
				// not-signed message, and any other code gives signature not verified.
				if (singleSignatureInfo.getErrCode() == DefCpki.PKIERROR_SIGNED_DATA_IS_NOT_PKCS7){
					CRSManagerLogger.getLogger().warning("execute - not signed: code " + singleSignatureInfo.getErrCode());
					
					mapSingleSignature.setEsito(PKIERROR_SIGNED_DATA_IS_NOT_PKCS7);
					vMapVerified.add(mapSingleSignature);
				}
				else{
					CRSManagerLogger.getLogger().warning("execute - signature not verified: code " + singleSignatureInfo.getErrCode());
					
					mapSingleSignature.setEsito(PKIERROR_SIGNATURE_NOT_VERIFIED);
					vMapVerified.add(mapSingleSignature);
				}
			}
			
		}
		
		return vMapVerified;
	}
	
	
	/*****************************************************************************************************
	 * PRIVATE METHODS
	 *****************************************************************************************************/
	
	private String extractCN(String DN)
	{
		// Splits the DN on commas and returns the text after the first component starting with
		// CN=; for example, "CN=Example User, O=Org" gives "Example User". countTokens is 0 only
		// for an empty DN or one made only of commas, which logs a warning; both that case and a
		// DN without a CN return an empty string.
		StringTokenizer st = new StringTokenizer(DN, ",");
		if (st.countTokens()>0)
		{
			while(st.hasMoreTokens())
			{
				String tmp = st.nextToken();	
				if (tmp.trim().startsWith("CN="))
				{
					String cn = tmp.trim().substring(3, tmp.trim().length());
					CRSManagerLogger.getLogger().info("extractCN() - CN found: " + cn);
					return cn;
				}
			}
		}
		else
			CRSManagerLogger.getLogger().warning("extractCN() - DN is malformed");
		
		return "";
	}
	
	/**
	 * Checks the validity period against the current time. On expiry or not-yet-valid, it stores a
	 * message with the relevant boundary date and clears CRLverified instead of throwing, leaving
	 * the outcome itself unchanged. The final info log runs in every case.
	 */
	public void verifyCertificate(X509Certificate cert, MapVerified verifiedObjectContainer)
  	{
  		try 
  		{
  			// Check validity of this certificate.
  			cert.checkValidity();
  		}
  		catch (CertificateExpiredException cee)
  		{
  			CRSManagerLogger.getLogger().warning("verifyCertificate - distinguishedName = " + cert.getSubjectDN().toString() + " CertificateExpiredException occured, details:\n "
  											+ cee.toString() + ", return PKIERROR_CERTIFICATE_IS_EXPIRED ");
  			String ggmmaaaa = Calendario.toString(Calendario.FORMATO_GG_MM_AAAA, cert.getNotAfter());
			String hhmmss 	 = Calendario.toString(Calendario.FORMATO_HH_MM_SS, cert.getNotAfter());
			String msg = "Il certificato e'scaduto (il " + ggmmaaaa + " alle " + hhmmss +")";
			verifiedObjectContainer.setMsgCRLWarning(msg);
			verifiedObjectContainer.setCRLverified(false);
  		}
  		catch (CertificateNotYetValidException cnyve)
  		{
  			CRSManagerLogger.getLogger().warning("verifyCertificate - distinguishedName = " +cert.getSubjectDN().toString() + " CertificateNotYetValidException occured, details:\n "
  										+ cnyve.toString() + ", return PKIERROR_CERTIFICATE_IS_NOT_YET_VALID");
  			String ggmmaaaa = Calendario.toString(Calendario.FORMATO_GG_MM_AAAA, cert.getNotBefore());
			String hhmmss 	 = Calendario.toString(Calendario.FORMATO_HH_MM_SS, cert.getNotBefore());
			String msg = "Certificato non ancora valido (dal " + ggmmaaaa + " alle " + hhmmss +")";
			verifiedObjectContainer.setMsgCRLWarning(msg);
			verifiedObjectContainer.setCRLverified(false);
  		}
  		CRSManagerLogger.getLogger().info("verifyCertificate() - Given certificate is valid");
  	}
	
	/**
	 * Returns true only when KeyUsage has bit 1 (nonRepudiation, also called contentCommitment)
	 * set and bits 0 and 2 through 8 clear. If the extension is absent, getKeyUsage returns null,
	 * and the resulting NullPointerException, like an index error on an array shorter than nine
	 * entries, is caught and yields false.
	 */
	private boolean checkNonRepudiation(X509Certificate cert)
	{
		  // If present the KeyUsage extension must indicate:
		  // contentCommitment    and NOT anything else
		  boolean[] keyUsage = cert.getKeyUsage();
		  try{
			  if (keyUsage[0] || !keyUsage[1] || keyUsage[2] || keyUsage[3] || keyUsage[4] 
		                       || keyUsage[5] || keyUsage[6] || keyUsage[7] || keyUsage[8]) {
				    return false;
			    }
			    else {
			      return true;
			    }
		  } catch(Exception ex){
			  CRSManagerLogger.getLogger().warning("checkNonRepudiation - Exception : " + ex.toString() + ", return FALSE (not legally signed)");
			  return false;
		  }
	}
	
	/**
	 * Allocates an array of the file's reported length and loops because a single read may return
	 * fewer bytes than requested; the loop stops when the array is full or read returns -1. A file
	 * that turns out shorter than its reported length leaves offset short and throws IOException,
	 * while a zero-length file returns an empty array. The stream is closed in finally, and errors
	 * on close are ignored.
	 */
	private byte[] getBytesFromFile(File file) throws IOException {
	    InputStream is = null;
	    try {
	    	is = new FileInputStream(file);

	    	// Get the size of the file
	    	long length = file.length();

	        // You cannot create an array using a long type.
	        // It needs to be an int type.
	        // Before converting to an int type, check
	        // to ensure that file is not larger than Integer.MAX_VALUE.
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
	    }
	    catch (IOException e)
	    {
	    	throw e;
	    }
	    finally {
	        // Close the input stream
	        try {
	    		if (is != null) {
	    			is.close();
	    		}
	        }  catch (IOException e) {
	        	// do nothing
	        }
	    }
	}
	
}
