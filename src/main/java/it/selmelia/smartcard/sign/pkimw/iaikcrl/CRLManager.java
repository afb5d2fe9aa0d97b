/*
 * Decides whether an X.509 certificate is revoked by checking it against a CRL file cached on disk
 * under a directory prefix chosen per OS. revokeCert is the entry point. getCRLDistributionPoint
 * picks a URI that CRLName turns into a file name. loadFromDisk or downloadAndSave then supplies a
 * stream for that file, and checkRevocation parses it with the IAIK streaming parser and maps the
 * outcome to a DefCpki code in a MapPki. Downloads can go through a proxy set in PropertiesUtil,
 * and the proxy helpers write JVM-wide system properties and the default Authenticator.
 */
package it.selmelia.smartcard.sign.pkimw.iaikcrl;

import iaik.asn1.structures.DistributionPoint;
import iaik.security.provider.IAIK;
import iaik.x509.RevokedCertificate;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.stream.RevokedCertificatesCRLListener;
import iaik.x509.stream.X509CRLStream;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.OSValidator;
import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.sign.pkimw.crl.CRLName;
import it.selmelia.smartcard.sign.pkimw.DefCpki;
import it.selmelia.smartcard.sign.pkimw.crl.MapPki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.PasswordAuthentication;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CRLManager {
	
	/**
	 * Directory, relative to the working directory, that holds cached CRL files; revokeCert
	 * prepends it to every CRL file name it builds.
	 */
	static private String prefix = null;
	static {
		// Windows and Linux use a crl folder beside the working directory, every other OS a crl
		// folder inside it.
		if (OSValidator.isWindows() || OSValidator.isLinux())
		    prefix = "../crl/";
		else
		    prefix = "crl/";
	}
	
	
	/**
	 * Downloads the CRL from the certificate's distribution point (skipping ldap uris)
	 * using the iaik protocol handler, and saves it to disk
	 * @param userCert - 		The certificate object for which to download the crl
	 * @param outputFilename - 	The name where to save crl file
	 * @return InputStream -	The downloaded crl file stream
	 * @throws Exception
	 */
	private InputStream downloadAndSave(X509Certificate userCert, String outputFilename) throws ConnectException, Exception {
		// uri is declared outside the try so both catch blocks can log it and the LDAP fallback
		// can use the last URI read.
		String uri = null;
		OutputStream out = null;
		InputStream inputStream = null;
		try {
			CRSManagerLogger.getLogger().info("downloadAndSave - entering"); 
		    // Sets a JVM-wide system property naming the IAIK package as a source of URL protocol
		    // handlers, so it is in place before loadCrlStream opens the URI.
		    System.getProperties().put("java.protocol.handler.pkgs", "iaik.x509.net");
		    // Re-parses the JDK certificate as an IAIK certificate to reach its CRL distribution
		    // points extension; a certificate without that extension leaves cRLDPs null, and the
		    // loop header then throws into the generic catch with uri still null.
		    iaik.x509.X509Certificate cert = new iaik.x509.X509Certificate(userCert.getEncoded()); 
		    CRLDistributionPoints cRLDPs = (CRLDistributionPoints)
		    cert.getExtension (CRLDistributionPoints.oid);
		    // Only the first URI of each distribution point is looked at, and the method returns
		    // inside the loop on the first point that gets past the ldap skip, so at most one
		    // download is attempted per call.
		    for (Enumeration e = cRLDPs.getDistributionPoints(); e.hasMoreElements(); ) {
		    	DistributionPoint dp = (DistributionPoint) e.nextElement();
		    	if (dp.containsUriDpName()){
		    		// When the first URI is null or empty the ldap test is skipped and the
		    		// download still runs for this distribution point, with uri keeping any
		    		// earlier value.
		    		if ((dp.getDistributionPointNameURIs()[0] != null) && (dp.getDistributionPointNameURIs()[0].length() > 0)) { 
			    	    uri = dp.getDistributionPointNameURIs()[0];
			    	    // LDAP URIs are not fetched here; they are only fetched by
			    	    // DownloadFromLDAP in the catch block.
			    	    if (uri.startsWith("ldap"))
			    	    	continue;
			    	    CRSManagerLogger.getLogger().info("downloadAndSave - downloading " + uri); 
		    		}
		    		// Proxy settings are re-read from the properties on each download and written
		    		// as JVM-wide system properties that stay set for the rest of the process.
		    		if (isProxyEnabledFromProperties()) {
		    			String proxyHost = getProxyHostFromProperties();
		    			int port = getProxyPortFromProperties();
		    			CRSManagerLogger.getLogger().info("downloadAndSave - http proxy enabled: IP=" + proxyHost + ", port=" + port);
		    			System.getProperties().setProperty("proxySet", "true");
		    			System.getProperties().setProperty("http.proxyHost", proxyHost); 
		    			System.getProperties().setProperty("http.proxyPort", port + "");
		    			// Installs proxy credentials only when a proxy username is configured.
		    			checkAutentication();
		    		}
		    		else {
		     			CRSManagerLogger.getLogger().info("downloadAndSave - http proxy not enabled");
		    		}

			        // store the file
			        File f = new File(outputFilename);
			        // loadCrlStream opens the distribution point's URI; its bytes are copied to
			        // the output file in 1 KB chunks until read returns zero or -1.
			        inputStream = dp.loadCrlStream(); 
			        out = new FileOutputStream(f);
			        byte buf[] = new byte[1024];
			        int len;
			        while ((len = inputStream.read(buf)) > 0){
			            out.write(buf, 0, len);
			        }
			        CRSManagerLogger.getLogger().info("downloadAndSave - File: " + outputFilename  + " created....");
	                // Returns a new stream over the saved file rather than the network stream; the
	                // finally block then closes both the file writer and the network stream.
	                return new FileInputStream(outputFilename);
  				}
		    }
		    // No distribution point reached the download, so there is nothing to read;
		    // checkRevocation turns this null into PKIERROR_LOADING_OF_USER_CERTIFICATE_FAILED.
		    return null;
	    }
	    catch (ConnectException ce){
 	    	CRSManagerLogger.getLogger().warning("downloadAndSave - ConnectException getting CRL: " + ce.toString()); 
 	    	CRSManagerLogger.getLogger().warning("downloadAndSave - CRL uri: " + uri); 
 	    	throw ce;
	    }
	    catch (Exception e){
	    	CRSManagerLogger.getLogger().warning("downloadAndSave - Exception getting CRL: " + e.toString()); 
 	    	CRSManagerLogger.getLogger().warning("downloadAndSave - CRL uri: " + uri); 
 	    	// The LDAP fallback runs only when uri, the last value read before the failure, starts
 	    	// with ldap; it writes the same output file and, on success, returns a stream over it
 	    	// just as the normal path does.
 	    	if ((uri != null) && uri.startsWith("ldap")) {
 	    		CRSManagerLogger.getLogger().info("downloadAndSave - trying 'classic' ldap download... "); 
 	    		DownloadFromLDAP dfl = new DownloadFromLDAP();
 	    		dfl.setOutputFilename(outputFilename);
 	    		dfl.setLdapurl(uri);
 	    		boolean esitoDownload = dfl.download();
 	    		// A failed fallback rethrows the original exception, so the caller sees the first
 	    		// error rather than the LDAP one.
 	    		if (!esitoDownload) {
    	 	    	CRSManagerLogger.getLogger().warning("downloadAndSave - too 'classic' ldap download failed"); 
 		    		// rethrow the caught exception
 		    		throw e; 
 	    		}
 	    		else {
 	    	    	CRSManagerLogger.getLogger().info("downloadAndSave - 'classic' ldap download OK. Error successfully recovered."); 
 	    		}
    	 	    return new FileInputStream(outputFilename);
 	    	}
 	    	// else if not ldap uri rethrow exception
	    	throw e; 
	    }
	    finally {
	        // Close errors are ignored so they cannot replace the returned stream or an exception
	        // already propagating.
	        try {
		        if (out != null)
		        	out.close();
	        }
	        catch (IOException ioe){
	           
	        }
	        try {
	        	if (inputStream != null)
	        		inputStream.close();
	        }
	        catch (IOException ioe){
	         	
	        }
	    }
	}
	
	
	/**
	 * Opens a cached CRL file; if that fails the file is deleted when it still exists and null is
	 * returned, which makes revokeCert fall back to a fresh download.
	 */
	private InputStream loadFromDisk(File f) {
		try {
	        InputStream crlStream = new FileInputStream(f);
	        return crlStream;
		}
		catch (Exception e){
	    	CRSManagerLogger.getLogger().warning("loadFromDisk - error getting File: " + e.toString() + ", try to delete it..."); 
        	if (f.exists()) {
        	   f.delete();
        	}
        	return null;
		}
	}
	
	
	/**
	 * Parses the CRL stream, then checks in order the CRL signature (only when issuerCAPublicKey
	 * is given), the CRL's nextUpdate against the current time, and the certificate's revocation
	 * entry, returning a DefCpki code for the first check that decides the outcome. A null stream
	 * or certificate gives PKIERROR_LOADING_OF_USER_CERTIFICATE_FAILED, any exception gives
	 * PKIERROR_CERTIFICATE_REVOKED_EXCEPTION, and the stream is closed on every path that enters
	 * the try block.
	 */
	private MapPki checkRevocation(X509Certificate userCert, InputStream crlInputStream, PublicKey issuerCAPublicKey, String fileCRLPath) {
		
		// Security.addProvider leaves the provider list unchanged when a provider of the same name
		// is already installed, so calling this on every check does not add duplicates.
		Security.addProvider(new IAIK());
		
		MapPki ret = new MapPki();
		if (crlInputStream == null){ 
			System.out.println("checkRevocation - crlInputStream is null");  
			ret.setEsito(DefCpki.PKIERROR_LOADING_OF_USER_CERTIFICATE_FAILED);
			return ret;
		}
		if (userCert == null){
			System.out.println("checkRevocation - certificate to check is null");
			ret.setEsito(DefCpki.PKIERROR_LOADING_OF_USER_CERTIFICATE_FAILED);
			return ret;
		}
		CRSManagerLogger.getLogger().info("checkRevocation - start");
		
		try {
		
	        iaik.x509.X509Certificate cert = new iaik.x509.X509Certificate(userCert.getEncoded());
    
		    // The listener is given just this certificate to look for, and the revoked table read
		    // later is queried with the same object.
		    iaik.x509.X509Certificate[] consideredCertificates = { cert };
		    RevokedCertificatesCRLListener listener =
		    new RevokedCertificatesCRLListener(consideredCertificates,issuerCAPublicKey);

		    // Create the X.509-Stream-Handler and parse the stream
		    long start = System.currentTimeMillis();
		    X509CRLStream crlStreamHandler = new X509CRLStream(listener);
		    // Parsing consumes the whole stream and leaves the signature result, nextUpdate and
		    // matching revocation entries in the listener; data that is not a CRL throws and lands
		    // in the catch block.
		    crlStreamHandler.parse(crlInputStream);
	        CRSManagerLogger.getLogger().info("checkRevocation - crl loaded in " + (System.currentTimeMillis() - start) + " ms");
	        
	        // check CA signature if requested by issuerCAPublicKey parameter
	        if (issuerCAPublicKey != null) {
			    // A CRL not signed by the given key is rejected before its dates or entries are
			    // looked at.
			    if (!listener.isVerified()){
	                 CRSManagerLogger.getLogger().info("checkRevocation - CRL NOT issued from right CA");
	                 ret.setEsito(DefCpki.PKIERROR_CA_CERTIFICATE_MISMATCH_CRL_SIGNATURE);
	                 return ret;
	            }
	        	CRSManagerLogger.getLogger().info("checkRevocation - CRL issued from right CA");
	        }   
	        else {
	        	CRSManagerLogger.getLogger().info("checkRevocation - dont't check CRL signature");
	        }
	        
	        
	        // check crl expiration date
	        if (new Date().after(listener.getNextUpdate())){
	        	CRSManagerLogger.getLogger().warning("checkRevocation - crl is expired on: " + listener.getNextUpdate().toString());     
	        	ret.setEsito(DefCpki.PKIERROR_CRL_NOT_UPDATED);
	            return ret;
	        }
	        CRSManagerLogger.getLogger().info("checkRevocation - crl still valid, expire on: " + listener.getNextUpdate().toString());
	        
	        // check if certificate is revoked
	        Hashtable revocationEntriesTable = listener.getRevokedCertificates();
            
	        // A non-null entry means the CRL lists this certificate.
	        RevokedCertificate revocationEntry = (RevokedCertificate) revocationEntriesTable.get(cert);
	        boolean revoked = (revocationEntry != null);
	        CRSManagerLogger.getLogger().info("checkRevocation - certificate is revoked? " + revoked);
	        if (revoked) {
		        CRSManagerLogger.getLogger().info("checkRevocation - revoked on: " + revocationEntry.getRevocationDate());     
		        CRSManagerLogger.getLogger().info("checkRevocation - sn: " + revocationEntry.getSerialNumber());
		        // set revocation date 
		        ret.setRevocationDate(revocationEntry.getRevocationDate());
		        // get reason code
		        if (revocationEntry.hasExtensions() && revocationEntry.getExtensionValue("2.5.29.21") != null) {
		        	CRSManagerLogger.getLogger().info("checkRevocation - crl have extensions, verify ReasonCode..."); 
		            byte[] result = revocationEntry.getExtensionValue("2.5.29.21");
		    	    byte reasoncode = result[result.length-1];
		    	    // Codes 0 to 5 map to PKIERROR_CERTIFICATE_IS_REVOKED; 6, 8 and every code
		    	    // without its own case, such as 9 or 10, map to
		    	    // PKIERROR_CERTIFICATE_IS_SUSPENDED.
		    	    switch (reasoncode){
		                case 0:
		            	    CRSManagerLogger.getLogger().info("checkRevocation - Reason Code: unspecified"); 
		                    ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_REVOKED);
		                    return ret;
		                case 1:
		            	    CRSManagerLogger.getLogger().info("checkRevocation - Reason Code: keyCompromise");
		  		            ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_REVOKED);
		                   return ret;
		                case 2:
		           	        CRSManagerLogger.getLogger().info("checkRevocation - Reason Code: cACompromise");
			 		        ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_REVOKED);
		                    return ret;
		                case 3:
		           		    CRSManagerLogger.getLogger().info("checkRevocation - Reason Code: affiliationChanged");
			                ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_REVOKED);
		                    return ret;
		                case 4:
				            CRSManagerLogger.getLogger().info("checkRevocation - Reason Code: superseded");
			                ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_REVOKED);
		                    return ret;
		                case 5:
					    	CRSManagerLogger.getLogger().info("checkRevocation - Reason Code: cessationOfOperation");
			                ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_REVOKED);
		                    return ret;
		                case 6:
						    CRSManagerLogger.getLogger().info("checkRevocation - Reason Code: certificateHold");
			                ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_SUSPENDED);
		                    return ret;
		                case 8:
						    CRSManagerLogger.getLogger().info("checkRevocation - Reason Code removeFromCRL");
			                ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_SUSPENDED);
		                    return ret;
		    			default:
		                    CRSManagerLogger.getLogger().info("checkRevocation - Reason Code: unknow (" + reasoncode + ")");
			                ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_SUSPENDED);
		                    return ret;
		            }
		        }
		        else {
		        	// A listed certificate without a reason code extension counts as revoked.
		        	CRSManagerLogger.getLogger().info("checkRevocation - Certificate is revoked but the reason code is not present");	    
		 		    ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_IS_REVOKED);
		            return ret;
		        }
	        }
	        else {
	        	CRSManagerLogger.getLogger().info("checkRevocation - Certificate NOT revoked");
		 	    ret.setEsito(DefCpki.PKI_OK);
	            return ret;
	        }
        }
	    catch (Exception e){
			// Any parse or I/O failure, including a corrupt cache file, ends as
			// PKIERROR_CERTIFICATE_REVOKED_EXCEPTION.
			e.printStackTrace();
	    	CRSManagerLogger.getLogger().warning("checkRevocation - Exception: " + e.toString()); 
	    	// When the parser reports that the data is not a CRL SEQUENCE, the cache file at
	    	// fileCRLPath is deleted so the next revokeCert call downloads it again instead of
	    	// failing on the same file.
	    	if ((e.getMessage() != null) && (e.getMessage().indexOf("CRL is not a SEQUENCE") != -1)) {
	        	CRSManagerLogger.getLogger().warning("checkRevocation - error reading CRL on disk: " + e.toString() + ", try to delete"); 
	    		File f = new File(fileCRLPath);
	    		f.delete();
	    	}
	    	ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_REVOKED_EXCEPTION);
	        return ret;
	    }
		finally {
			// Closing here releases the stream for both cached and freshly saved files; close
			// errors are ignored.
			try { crlInputStream.close(); } catch (IOException e) { }
		}
	}
	
	
	/**
	 * 	Returns the CDP url for the certificate object passed as parameter
	 * @param userCert - The certificate object
	 * @return the url
	 */
	private String getCRLDistributionPoint(X509Certificate userCert) {
		try {
	        // Collects the first URI of every distribution point into urisVec, then chooses among
	        // them below.
	        iaik.x509.X509Certificate cert = new iaik.x509.X509Certificate(userCert.getEncoded());
		    CRLDistributionPoints cRLDPs = (CRLDistributionPoints)
		    cert.getExtension (CRLDistributionPoints.oid);
		    Enumeration e = cRLDPs.getDistributionPoints();
		    Vector urisVec = new Vector();
		    while (e.hasMoreElements()){
		    	DistributionPoint dp = (DistributionPoint) e.nextElement();
		    	String[] uri = dp.getDistributionPointNameURIs();
		   	    if ((uri != null) && (uri.length > 0)) { 
	           	 	CRSManagerLogger.getLogger().info("getCRLDistributionPoint - uri: " + uri[0]); 
	           	 	urisVec.add(uri[0]);
	            }
		    }
		    if (urisVec.size() > 1) {
	       	 	CRSManagerLogger.getLogger().info("getCRLDistributionPoint - found " + urisVec.size() + " CDP uri");
		    	for (int i = 0; i < urisVec.size(); i++){
		    		if (((String) urisVec.elementAt(i)).startsWith("http"))
		    	    	return (String) urisVec.elementAt(i);
		    	}
	    		return((String) urisVec.elementAt(0));
		    }
	     	CRSManagerLogger.getLogger().info("getCRLDistributionPoint - found 1 CDP uri");
	    	// With no URIs elementAt(0) throws, and a certificate without the extension fails
	    	// earlier on a null cRLDPs; both reach the catch and return null, which revokeCert
	    	// reports as PKIERROR_CERTIFICATE_REVOKED_EXCEPTION.
	    	return((String) urisVec.elementAt(0));
		}
		catch (Exception e){ 
			e.printStackTrace();
		    return null;
		}
	}
	
	
	/**
	 * Checks the revocation status of the certificate against its CRL
	 * 
	 * @param userCert				Certificate to verify
	 * @param issuerCAPublicKey		Issuer public key to verify crl signature
	 * @return the revocation check result
	 */
	public MapPki revokeCert(X509Certificate userCert, PublicKey issuerCAPublicKey){
    	
		// The URI chosen here only names the cache file through CRLName; downloadAndSave picks its
		// own distribution point for the actual download.
		String cdpUrl = getCRLDistributionPoint(userCert);
		if (cdpUrl == null) {
			CRSManagerLogger.getLogger().warning("revokeCert - Error getting CRLDistributionPoint"); 
			MapPki ret = new MapPki();
			ret.setEsito(DefCpki.PKIERROR_CERTIFICATE_REVOKED_EXCEPTION);
			return ret;
		}
    	CRSManagerLogger.getLogger().info("revokeCert - cdpUrl: " + cdpUrl); 
    	    
    	CRLName crlname = new CRLName();
     	String crlFilename = crlname.create(cdpUrl);
    	CRSManagerLogger.getLogger().info("revokeCert - crlFilename: " + crlFilename); 
  	    
    	// An existing cache file is read first; a missing or unreadable one is downloaded to the
    	// same path.
    	File f = new File(prefix + crlFilename);
    	InputStream crlInputStream = null;
    	// onDisk is true only when the stream came from an existing cache file, and only then may
    	// an expired CRL trigger a re-download, so each call downloads at most twice.
    	boolean onDisk = false;
    	if (f.exists()){
       	 	CRSManagerLogger.getLogger().info("revokeCert - file exists..."); 
    	    crlInputStream = loadFromDisk(f);
    	    if (crlInputStream == null){
           	 	CRSManagerLogger.getLogger().warning("revokeCert - error getting file from disk, try to download..."); 
	    	    try {
	    	    	// A failed download returns at once with the socket or the generic error code.
	    	    	crlInputStream = downloadAndSave(userCert, prefix + crlFilename);
	    	    	onDisk = false;
	    	    }
	    	    catch (ConnectException e){
	    	    	MapPki retTmp = new MapPki();
	    	    	retTmp.setEsito(DefCpki.PKIERROR_SOCKET_CONNECTION_FAILED);
	    			return retTmp; 
	    	    }
	    	    catch (Exception e){
	    	    	MapPki retTmp = new MapPki();
	    	    	retTmp.setEsito(DefCpki.PKIERROR_CERTIFICATE_REVOKED_EXCEPTION);
	    			return retTmp;
	    	    }
    	    }
    	    else {
    	    	onDisk = true;
    	    	CRSManagerLogger.getLogger().info("revokeCert - stream obtained, check validity and if revoked");
    	    }
    	}
    	else {
       	 	CRSManagerLogger.getLogger().info("revokeCert - file doesn't exists, downloading..."); 
    		try {
    			crlInputStream = downloadAndSave(userCert, prefix + crlFilename);
    		}
    		catch (ConnectException e){
    	    	MapPki retTmp = new MapPki();
    	    	retTmp.setEsito(DefCpki.PKIERROR_SOCKET_CONNECTION_FAILED);
    			return retTmp; 
    	    }
    		catch (Exception e){
	    	    MapPki retTmp = new MapPki();
		        retTmp.setEsito(DefCpki.PKIERROR_CERTIFICATE_REVOKED_EXCEPTION);
				return retTmp;
    		}
    	}
    	
    	// The file path is passed along so checkRevocation can delete a cache file that does not
    	// parse.
    	MapPki ret = checkRevocation(userCert, crlInputStream, issuerCAPublicKey, prefix + crlFilename);
    	// if crl is expired download it again and retry
    	if ((ret.getEsito() == DefCpki.PKIERROR_CRL_NOT_UPDATED) && onDisk) {
			CRSManagerLogger.getLogger().info("revokeCert - crl found on disk is expired, download it and retry..."); 
			try {
    			crlInputStream = downloadAndSave(userCert, prefix + crlFilename);
    		}
    		catch (ConnectException e){
    	    	MapPki retTmp = new MapPki();
    	    	retTmp.setEsito(DefCpki.PKIERROR_SOCKET_CONNECTION_FAILED);
    			return retTmp; 
    	    }
    		catch (Exception e){
	    	    MapPki retTmp = new MapPki();
		        retTmp.setEsito(DefCpki.PKIERROR_CERTIFICATE_REVOKED_EXCEPTION);
				return retTmp;
    		}
			// The second result is returned as it is, even if the new CRL is still expired.
			ret = checkRevocation(userCert, crlInputStream, issuerCAPublicKey, prefix + crlFilename);
    	}
    	return ret;
	}
	

	/**
	 * Installs a JVM-wide default Authenticator that answers every credential request with the
	 * configured proxy username and password; with no username the current Authenticator is left
	 * in place. The password helper returns an empty string rather than null, so toCharArray
	 * cannot fail on a missing password.
	 */
	private void checkAutentication() {
	   String username = getProxyUsernameFromProperties();
	   if (username != null) {
	       final String password = getProxyPasswordFromProperties(); 
		   Authenticator.setDefault(new Authenticator() {
		       @Override
		       protected PasswordAuthentication getPasswordAuthentication() {
		           return new PasswordAuthentication(username, password.toCharArray());
		       }
		   });
	   }
	   else {
	   	  CRSManagerLogger.getLogger().info("checkAutentication - http proxy username / password disabled");
	   }
	}
	
	
	/**
	 * Proxy use is on only when proxy.enabled equals true, ignoring case; a missing value, any
	 * other value or a failure reading the properties means no proxy.
	 */
	private boolean isProxyEnabledFromProperties() {
	   Properties  property = null;
	   try {
		   property = PropertiesUtil.getProperties();
	       String proxyEnabled = property.getProperty("proxy.enabled");
	       if ((proxyEnabled != null) && proxyEnabled.equalsIgnoreCase("true")) {
	       	  CRSManagerLogger.getLogger().info("isProxyEnabledFromProperties - proxy.enabled from properties true");
	          return true;
	       }
	       CRSManagerLogger.getLogger().info("isProxyEnabledFromProperties - proxy.enabled from properties true");
	       return false;
	   }
	   catch (Exception e){
	       CRSManagerLogger.getLogger().warning("isProxyEnabledFromProperties -Error getting proxy.enabled: " + e.toString());    
		   return false;     
	   }
	}
	
	
	/**
	 * Returns proxy.host, or null when it is missing, empty or the properties cannot be read.
	 */
	private String getProxyHostFromProperties() {
	   Properties  property = null;
	   try {
		   property = PropertiesUtil.getProperties();
		   String proxyHost = property.getProperty("proxy.host");
	       if ((proxyHost != null) && (proxyHost.length() > 0)) {
	   	       CRSManagerLogger.getLogger().info("getProxyHostFromProperties -proxy.host from properties: " + proxyHost);
	           return proxyHost;
	       }
	       CRSManagerLogger.getLogger().info("getProxyHostFromProperties -Proxy disabled");
	       return null;
	   }
	   catch (Exception e){
	       CRSManagerLogger.getLogger().warning("getProxyHostFromProperties -Error getting proxy.host: " + e.toString());    
		   return null;     
	   }
	}
	
	
	/**
	 * Returns proxy.port as an int, or -1 when it is missing, empty, not a number (parseInt throws
	 * into the catch) or the properties cannot be read.
	 */
	private int getProxyPortFromProperties() {
	   Properties  property = null;
	   try {
		   property = PropertiesUtil.getProperties();
	       String proxyEnabled = property.getProperty("proxy.enabled");
	       String proxyPort = property.getProperty("proxy.port");
	       if ((proxyPort != null) && (proxyPort.length() > 0)) {
	   	       CRSManagerLogger.getLogger().info("getProxyPortFromProperties -proxy.port from properties: " + proxyPort);
	           return Integer.parseInt(proxyPort);
	       }
	       CRSManagerLogger.getLogger().info("getProxyPortFromProperties -proxy.port disabled");
		   return -1;     
	   }
	   catch (Exception e){
	       CRSManagerLogger.getLogger().warning("getProxyPortFromProperties -Error getting proxy.port: " + e.toString());    
		   return -1;     
	   }
	}
	
	
	/**
	 * Returns proxy.username, or null when it is missing, empty or unreadable; null makes
	 * checkAutentication skip installing credentials.
	 */
	private String getProxyUsernameFromProperties() {
	   Properties  property = null;
	   try {
		   property = PropertiesUtil.getProperties();
	       String proxyUsername = property.getProperty("proxy.username");
	       if ((proxyUsername != null) && (proxyUsername.length() > 0)) {
	   	       CRSManagerLogger.getLogger().info("getProxyUsernameFromProperties -proxy.username from properties: " + proxyUsername);
	           return proxyUsername;
	       }
	       CRSManagerLogger.getLogger().info("getProxyUsernameFromProperties -proxy.username disabled");
		   return null;     
	   }
	   catch (Exception e){
	       CRSManagerLogger.getLogger().warning("getProxyUsernameFromProperties -Error getting proxy.username: " + e.toString());    
		   return null;     
	   }
	}
	
	
	/**
	 * Returns proxy.password, or an empty string when it is missing, empty or unreadable, so the
	 * result is never null.
	 */
	private String getProxyPasswordFromProperties() {
	   Properties  property = null;
	   try {
		   property = PropertiesUtil.getProperties();
	       String proxyPassword = property.getProperty("proxy.password");
	       if ((proxyPassword != null) && (proxyPassword.length() > 0)) {
	   	       CRSManagerLogger.getLogger().info("getProxyPasswordFromProperties -proxy.password from properties retrieved");
	           return proxyPassword;
	       }
	       CRSManagerLogger.getLogger().info("getProxyPasswordFromProperties -proxy.password disabled");
		   return "";     
	   }
	   catch (Exception e){
	       CRSManagerLogger.getLogger().warning("getProxyPasswordFromProperties -Error getting proxy.password: " + e.toString());    
		   return "";     
	   }
	}
	
	
}
