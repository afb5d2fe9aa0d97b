package it.selmelia.smartcard.digitpa;

import it.selmelia.smartcard.CRSManagerLogger;

import java.util.StringTokenizer;
import java.util.Vector;

public class ManageDN 
{

	private static final String 	MSG_ERR_DN_MALFORMED_NO_CN	= "Distinguished Name is malformed, cannot find 'CN'";
    private static final String 	MSG_ERR_DN_MALFORMED		= "Distinguished Name is malformed";
    private static final String 	MSG_ERR_DN_NULL				= "DN is null or void";

    /**
     * Questo metodo permette di verificare se il DN possiede un CN. Se non possiede il Common Name allora
     * verrà sollevata un'eccezione in quanto non verificabile.
     * Esempio: C=IT,O=Ente Esempio,CN=ROSSI MARIO 00000. Il valore ritornato: C=IT,O=ENTE ESEMPIO,CN=ROSSI MARIO 00000
     *  
     * @param DN
     * @param dnAlreadyNomalized 
     * @return 						la stringa di DN se e solo se correttamente formato 
     * @throws Exception 			Exception con messaggio parlante
     */
    public String checkForVerifySign (String DN,
    								  boolean dnAlreadyNomalized) 
    throws Exception
    {
    	if (DN != null && !DN.equals(""))
    	{
        	DN	= DN.trim().toUpperCase ();

        	// devo verificare se il DN sia del tipo: C = IT, 0 = nome ente, CN = bla bla
        	if ( DN.startsWith ("C=") )
        	{
        		String 	dnRet	= "";
        		int 	idx1	= DN.indexOf ("CN=");
    			if (idx1 != -1)
    			{ // esiste il Common Name.
    				int idx2 = DN.indexOf(",", idx1);
    				if (idx2 != -1)
    					dnRet = DN.substring(0,idx2);
    				else
    					dnRet = DN;
    				return dnRet.trim();
    			}
    			else
    			{
    				throw new Exception (MSG_ERR_DN_MALFORMED_NO_CN);
    			}
        	}
        	else
        	{
        		if (dnAlreadyNomalized)
        		{
        			throw new Exception (MSG_ERR_DN_MALFORMED);
        		}
        		
        		String dnInverted	= normalizeDN (DN);
        		if (dnInverted != null)
        		{
        			return checkForVerifySign (dnInverted, true);
        		}
        		else
        		{
            		throw new Exception (MSG_ERR_DN_MALFORMED);
        		}
        	}
            
    	}
    	else
    	{
    		CRSManagerLogger.getLogger().info("checkForVerifySign() - DN is null or void");
    		throw new Exception (MSG_ERR_DN_NULL);
    	}
    }
    
    public static String normalizeDN (String DN)
    {
		Vector<String>	vecStr	= new Vector<String>();  

		StringTokenizer st 		= new StringTokenizer (DN, ",");
        if (st.countTokens() > 0)
        {
		    while (st.hasMoreTokens ())
		    {
		    	String tmp = st.nextToken();
		    	vecStr.add(tmp);
		    }
        
	    	if (vecStr.size() > 0)
	    	{
	    		StringBuffer retSb = new StringBuffer();
	    		for (int i=vecStr.size()-1; i >= 0; i--)
	    		{
	    	    	retSb.append(vecStr.elementAt(i).toString().trim()).append(",");
	    		}
	    			    		
		    	if (retSb.toString().endsWith(","))
		    	{
		    		retSb.replace(retSb.length()-1, retSb.length(),"");
		    	}
		    	return retSb.toString();
	    	}
	    	else
	    	{
	    		CRSManagerLogger.getLogger().info("invertDN() - DN is malformed");
	    		return null;
	    	}
        }
        else
        {
        	CRSManagerLogger.getLogger().info("normalizeDN() - DN is malformed");
        	return null;
        }
    }

}
