/*
 * Turns a CRL URL into a cache name by replacing URL punctuation with underscores and joining the
 * comma-separated parts.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

import it.selmelia.smartcard.CRSManagerLogger;

import java.util.ArrayList;

public class CRLName {
	private static final char FIELDSEPARATOR = ',';
	private static final char REPLACE_CHAR ='_';
    public CRLName() {
    }


    /*
        used to create name for crl cache.
    */
    public String create(String url)  {
	    CRSManagerLogger.getLogger().info("CRLName - create() - input to check: "+url);
	    String to_return = null;
	    to_return = url.replace('/',REPLACE_CHAR);
	    to_return = to_return.replace('-',REPLACE_CHAR);
	    to_return = to_return.replace(' ',REPLACE_CHAR);
	    to_return = to_return.replace(':',REPLACE_CHAR);
	    to_return = to_return.replace('%',REPLACE_CHAR);
	    to_return = to_return.replace('?',REPLACE_CHAR);
	    String CacheFilename = "name";
        ArrayList arrayDir = new ArrayList();
        int j;
        // Empty pieces between adjacent commas are kept, so a,,b gives name_a__b. A trailing empty
        // piece after the last comma is dropped by the length check below, so a, gives name_a.
        while(to_return.indexOf(FIELDSEPARATOR) != -1) {
            j = to_return.indexOf(FIELDSEPARATOR);
            String element = to_return.substring(0,j);
            arrayDir.add(element);
            to_return = to_return.substring(j+1,to_return.length());
        }
        if (to_return.length() != 0) {
            arrayDir.add(to_return);
        }
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<arrayDir.size();i++){
            sb.append("_"+arrayDir.get(i));
        }
        CRSManagerLogger.getLogger().info("CRLName - create() - ready to return cache name: '"+CacheFilename+sb+"'");
        return CacheFilename+sb;
    }
}
