/*
 * Builds the CRL cache key from a CDPStruct: the URL alone for http entries, otherwise the LDAP
 * URL followed directly by the DN.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

import it.selmelia.smartcard.CRSManagerLogger;

public class CRLKey {

	public CRLKey() {
		super();
	}

	public static String generate(CDPStruct cdp) {
		String key=null;
		 if(cdp.urlDownloadCrl.startsWith("http")){
			 key=cdp.urlDownloadCrl;
		 }
		 else{
			 key=cdp.urlDownloadCrl + cdp.distinguishedName ;
		 }
		 CRSManagerLogger.getLogger().info("CRLKey - key = "+key);
		 return key;
	}
}
