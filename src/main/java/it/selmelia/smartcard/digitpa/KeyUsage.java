/*
 * Checks a certificate's key-usage flags, indexed as X509Certificate.getKeyUsage returns them,
 * against three profiles: a signing key limited to non-repudiation, a CA key, and a
 * digital-signature key. Each check stands alone, and only the logging switch is shared.
 */
package it.selmelia.smartcard.digitpa;

import it.selmelia.smartcard.CRSManagerLogger;

public class KeyUsage 
{
	/**
	 * Controls every log call in this class; when false the checks return the same results without
	 * logging.
	 */
	private static boolean isDebugEnabled	= true;
	
	/**
	 * Questo metodo verifica se il KeyUsage e' compatibile alla firma legale.
	 * @param keyUsage booleani inseriti nel certificato del firmatario
	 * @return true se firma legale, false altrimenti
	 */
	public static boolean checkNonRepudiation(boolean[] keyUsage)
	{
		try
		{
	        // Index 1 (nonRepudiation) must be the only flag set among indexes 0 to 8, so setting
	        // index 0 as well gives false. A null array or one shorter than nine throws, and the
	        // catch turns that into false.
	        if (keyUsage[0] == false &&
	        	keyUsage[1] == true  &&
	        	keyUsage[2] == false &&
	        	keyUsage[3] == false &&
	        	keyUsage[4] == false &&
	        	keyUsage[5] == false &&
	        	keyUsage[6] == false &&
	        	keyUsage[7] == false &&
	        	keyUsage[8] == false)
	        	{
	        		if (isDebugEnabled)
	        		{
	        			CRSManagerLogger.getLogger().info("checkNonRepudiation - return TRUE (legally signed)");	
	        		}
	        		return true;
	        	}
	        else
	        {
	        	if (isDebugEnabled)
	        	{
	        		CRSManagerLogger.getLogger().info("checkNonRepudiation - return FALSE (not legally signed)");
	        	}
        		return false;
	        }
		}
		catch (Exception e)
		{
			if (isDebugEnabled)
			{
				CRSManagerLogger.getLogger().info("checkNonRepudiation - Exception : " + e.toString() + ", return FALSE (not legally signed)");
			}
			return false;
		}
	}
	
	/**
	 * True only when keyCertSign and cRLSign are both set, whatever the other bits are; unlike
	 * checkNonRepudiation, a null or too-short array throws to the caller.
	 */
	public static boolean checkCertificationCert(boolean[] keyUsage)
	throws Exception
	{
        // bit 5 = keyCertSign, bit 6 = cRLSign
        if (keyUsage[5] &&
        	keyUsage[6])
    	{
        	if (isDebugEnabled)
        	{
        		CRSManagerLogger.getLogger().info("checkCertificationCert - return TRUE");	
        	}
    		return true;
    	}
        else
        {
    		if (isDebugEnabled)
    		{
    			CRSManagerLogger.getLogger().info("checkCertificationCert - return FALSE");	
    		}
    		return false;
        }

	}
	
	/**
	 * Only index 0 is read; a null or empty array throws to the caller.
	 */
	public static boolean checkDigitalSignature(boolean[] keyUsage)
	throws Exception
	{
		// bit 0 = digitalSignature
		if (keyUsage[0])
		{
        	if (isDebugEnabled)
        	{
        		CRSManagerLogger.getLogger().info("checkDigitalSignature - return TRUE");	
        	}
			return true;
		}
        else
        {
        	if (isDebugEnabled)
        	{
        		CRSManagerLogger.getLogger().info("checkDigitalSignature - return FALSE");	
        	}
        	return false;
        }
	}
	
}
