/*
 * Decides whether an end-entity certificate comes from a known CA by building its lookup keys and
 * checking them against one of the two tables held by the shared LoadCACert. It returns DefCpki
 * codes: PKI_OK on a match, -1 when no key matches, a cannot-extract code when the certificate is
 * itself a CA, and a not-enveloped code when an exception escapes. The first call triggers loading
 * of every certificate folder.
 */
package it.selmelia.smartcard.sign.pkimw.trustedca;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.sign.pkimw.DefCpki;

import java.security.cert.X509Certificate;
import java.util.Map;

public class PkiDispatcher  implements DefCpki  {
 
	/**
	 * cnipaCA true selects the public table; false selects the private one.
	 */
	public int isCATrusted(X509Certificate cert, boolean cnipaCA) {
		CRSManagerLogger.getLogger().info("isCATrusted(X509Cert) BEGINS");
		long j = System.currentTimeMillis();
		boolean CAFound = false;
		
		try{
            // decide which table to use (public or private)
			String[] keys=null;
            Map hashish = null; 	 
			if(cnipaCA)
				hashish = LoadCACert.getInstance().getCATable(); 	
			else
				hashish = LoadCACert.getInstance().getMyCATable();
			
            // getBasicConstraints returns -1 for a non-CA certificate; any other value marks a CA,
            // which is rejected before any lookup.
            if(cert.getBasicConstraints() != -1){
                CRSManagerLogger.getLogger().warning("isCATrusted(X509Cert) - Certificate into " +
                        "PKCS#7 is CA Cert (ko)");
				return PKIERROR_CANNOT_EXTRACT_USER_CERT_FROM_PKCS7;
            }
            else{
				CRSManagerLogger.getLogger().info("isCATrusted(X509Cert) - Certificate into " +
                        "PKCS#7 is NOT a CA cert (ok)");
			}

            // build the lookup keys for the certificate issuer
			keys= 	LoadCACertUtils.createXmlKeysFromCertificate(cert);
            // look the keys up in the chosen table
			CAFound = retrieveCAInfo(hashish,keys);
			if(!CAFound){	
				CRSManagerLogger.getLogger().warning("isCATrusted(X509Cert) - no entry found on " +
                        "configuration file for given CAIssuer");
				// No key matched, so -1 is returned rather than a named constant.
				return -1;
            }
            else        
				CRSManagerLogger.getLogger().info("isCATrusted(X509Cert) - CA trusted!");
												
			}
			catch(Exception e)
			{
            // Any exception here, including one from key building or first-time table loading,
            // maps to this code.
            CRSManagerLogger.getLogger().warning("isCATrusted(X509Cert) - exception caught, details: " +
                                                          e.getMessage() +
                                                          ", returning " +
                                                          "PKIERROR_PKCS7_DATA_IS_NOT_ENVELOPED"); 
            return PKIERROR_PKCS7_DATA_IS_NOT_ENVELOPED;
            }
			
		// Elapsed time is logged only on the success path.
		long k = System.currentTimeMillis() - j;
		CRSManagerLogger.getLogger().info("isCATrusted(X509Cert) ENDS, operation has taken " + k + " ms");
		return PKI_OK;
	
	}
	
	/**
	 * Tries the keys in order from specific to generic and stops at the first hit; a null array or
	 * a non-String value ends in the catch and yields false.
	 */
	private boolean retrieveCAInfo(Map caTable, String[] keys  ){

		String caDN="";
        boolean result = false;
		String key = null;
		try{	
		for(int i=0 ; i <keys.length ; i++){
			key= keys[i];	
			CRSManagerLogger.getLogger().info("retrieveCAInfo - search CA with key: " + key);
			// Stored values are "", so any present key gives a non-null result.
			caDN = (String)caTable.get(keys[i]);
			if(caDN!=null){
				
				CRSManagerLogger.getLogger()
					.info("retrieveCAInfo - CA found!");
				result = true;
                break;
            }
            else{
                result = false;
			}				}    
		} catch(Exception ex){
			CRSManagerLogger.getLogger().warning(
				"retrieveCAInfo - CA cannot be retrieved: " + 
                ex.toString() + ", return false");
			
        }
        
        return result;
	}
	

 }
