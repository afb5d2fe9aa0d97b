/*
 * Fetches a CRL from the LDAP entry named by an ldap URL and writes it to a file;
 * CRLManager.downloadAndSave uses it as a fallback when an ldap distribution point fails. Callers
 * set the URL and the output file name through the two setters, then call download. download
 * connects to the URL's host and port, reads the entry's certificaterevocationlist;binary
 * attribute, parses it as an X.509 CRL and writes its encoding. Any failure is logged and returned
 * as false.
 */
package it.selmelia.smartcard.sign.pkimw.iaikcrl;

import com.sun.jndi.ldap.LdapURL;

import it.selmelia.smartcard.CRSManagerLogger;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Download crl using ldap based url and save it to a file.
 */
public class DownloadFromLDAP {
	
	/**
	 * download reads both fields, so the setters must be called first.
	 */
	private String outputFilename = null;
	private String ldapurl = null;
	
	
	public void setLdapurl(String ldapurl) {
		this.ldapurl = ldapurl;
	}

	public void setOutputFilename(String outputFilename) {
		this.outputFilename = outputFilename;
	}
		
	/**
	 * Reach the ldap url  and download the file
	 * @return true if the crl was downloaded and saved
	 */
	public boolean download() {
		long start = System.currentTimeMillis();
		
		DirContext ctx = null;
		FileOutputStream fos = null;
		
		try {
		
			LdapURL lu = new LdapURL(ldapurl);
			
		    // set up environment 
	        Hashtable <String, String> env = new Hashtable<String, String>(2);
	        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	        // The provider URL keeps only host and port; a port of -1, meaning the URL gave none,
	        // is left out so the LDAP default port applies, and the DN is resolved separately
	        // below.
	        env.put(Context.PROVIDER_URL, "ldap://" + lu.getHost() + (lu.getPort() == -1 ? "" : ":" + lu.getPort()));
	        // open context
	        ctx = new InitialDirContext(env);
	        
	        CRSManagerLogger.getLogger().info("DownloadFromLDAP() - url: " + ldapurl);
	        CRSManagerLogger.getLogger().info("DownloadFromLDAP() - url dn: " + lu.getDN());
	        CRSManagerLogger.getLogger().info("DownloadFromLDAP() - outputFilename: " + outputFilename);
	        
	        NameParser ldapParser = ctx.getNameParser(""); 
	        Name compound = ldapParser.parse(lu.getDN()); 
	        // The DN from the URL is parsed with the server's name syntax, and the attributes of
	        // that entry are fetched.
	        Attributes attrs = ctx.getAttributes(compound); 

	        byte[] crlBytes = null; 
	        Attribute tmpattr = attrs.get("certificaterevocationlist;binary"); 
	        CRSManagerLogger.getLogger().info("DownloadFromLDAP() - download start.."); 
	       	// A missing attribute leaves tmpattr null, so this call throws and download returns
	       	// false.
	       	crlBytes = (byte[]) tmpattr.get(); 
	       	CRSManagerLogger.getLogger().info("DownloadFromLDAP() - OK, creating X509CRL..."); 
	       	
	       	ByteArrayInputStream is = new ByteArrayInputStream(crlBytes);
	       	CertificateFactory cf = CertificateFactory.getInstance("X.509");
	       	// The bytes are parsed as a CRL before the output file is opened, so data that is not
	       	// a valid CRL leaves any existing file untouched.
	       	X509CRL crl = (X509CRL) cf.generateCRL(is);
	       	is.close();
        
	       	fos = new FileOutputStream(outputFilename); 
	       	// Writes the parsed CRL's encoded form, which CRLManager later reads back from disk.
	       	fos.write(crl.getEncoded());
	       	
	       	CRSManagerLogger.getLogger().info("DownloadFromLDAP() - OK, created: " + outputFilename); 
		}
		catch (Exception e){
			e.printStackTrace();
            CRSManagerLogger.getLogger().warning("DownloadFromLDAP() - ERROR: " + e); 
            return false;
		}
		finally {
			// Context and file are closed on success and failure alike, and close errors are
			// ignored.
			if (ctx != null) {
				try {
					ctx.close();
				}
				catch (Exception ee){
					
				}
			}
			try {
				if (fos != null)
					fos.close();
			}
			catch (Exception eee){
				
			}
		}
		
		CRSManagerLogger.getLogger().info("DownloadFromLDAP() - crl downloaded in " + (System.currentTimeMillis() - start) + " ms"); 
		
		// This line is reached only when no exception occurred, so true means the file was
		// written.
		return true;
	}

}
