/*
 * Fetches an X.509 CRL from a distribution point within a time limit. searchCRL picks LDAP or HTTP
 * from the URL prefix, builds a worker thread and hands it to TimeoutController, which runs it and
 * waits at most the given time. The worker's run method fills either the crl field or the except
 * field, and searchCRL reads them once the wait returns: it rethrows the stored exception or
 * stores the CRL under a key from CRLKey. When proxy.enabled is true in the properties from
 * PropertiesUtil, HTTP downloads take a proxy path, and those properties also supply host, port
 * and credentials.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.TimeoutController;

/**
 * Each instance serves one download and runs once as a thread; results come back through fields
 * rather than a return value.
 */
public class TimeoutCRLRequest extends Thread {

   /**
    * Returns the parsed CRL or throws. A timeout comes from TimeoutController.execute, a failure
    * inside the worker is rethrown as the TimeoutCRLRequestException it stored, and an empty
    * result becomes a NamingException. Only a non-null CRL reaches CRLContainer.
    */
   public static X509CRL searchCRL (CDPStruct cdp, long timeout) throws NamingException, Exception {
      boolean useLDAPIn = true;
      if (cdp.urlDownloadCrl.startsWith("http")) 
         useLDAPIn = false;
      
      TimeoutCRLRequest timeoutRequest = new TimeoutCRLRequest (cdp, timeout, useLDAPIn); 
      X509CRL x509crl = null;

      try {
         // Blocks the caller until the worker ends or the timeout elapses; crl and except are read
         // only after this returns.
         TimeoutController.execute(timeoutRequest, timeout);
         x509crl = timeoutRequest.getCRL(); 
         // A worker that left neither a CRL nor an exception is reported as a NamingException
         // naming the transport that was tried.
         if (x509crl == null) {
            if (timeoutRequest.getException() != null) 
               throw timeoutRequest.getException();
            String msg = null;
            if (useLDAPIn)
               msg = "Problems connecting LDAP";
            else
               msg = "Problems connecting HTTP";

            throw new NamingException(msg);
         }
      } catch (Exception e) {
         throw e;       
      } 
      // save crl in container
      String key = CRLKey.generate(cdp);
      CRLContainer.getContainer().put(key, x509crl);
      return x509crl;
   }
   
   /**
    * State shared with the worker thread: cdp, timeoutConnection and useLDAP are set before it
    * runs, and crl or except are written by run and read by searchCRL afterwards.
    */
   CDPStruct cdp = null;
   X509CRL crl = null;
   Exception except = null;
   long timeoutConnection = 0;
   boolean useLDAP = true;

   /**
    * Private, so within this class only searchCRL creates instances; crl and except start null so
    * a run that sets neither is detectable.
    */
   private TimeoutCRLRequest(CDPStruct cdpIn, long timeout, boolean useLDAPIn) {
      super();
      this.crl = null;
      this.except = null;
      this.cdp = cdpIn; 
      this.timeoutConnection = timeout; 
      this.useLDAP = useLDAPIn;
   }

   private Exception getException() {
      return this.except;
   }

   private X509CRL getCRL() {
      return this.crl;
   }


   /**
    * Dispatches on the transport chosen in searchCRL; the search methods record failures in except
    * instead of throwing, since run cannot throw checked exceptions.
    */
   public void run() {
      if (useLDAP)
         searchUsingLDAP();
      else
         searchUsingHTTP();
   }

   /**
    * Reads the CRL bytes from the attribute named by cdp.typeCrl on the entry
    * cdp.distinguishedName at the LDAP URL, then parses them with the X.509 CertificateFactory.
    * Any exception, including a failed connection, ends up in except.
    */
   private void searchUsingLDAP() {
      DirContext ctx = null;
      try {
         Hashtable env = new Hashtable(11);

         env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
         env.put(Context.PROVIDER_URL, this.cdp.urlDownloadCrl);

         CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingLDAP - url is: "+this.cdp.urlDownloadCrl);

         ctx = new InitialDirContext(env);

         CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingLDAP - query distinguishedName: "+this.cdp.distinguishedName);
         Attributes attrs = ctx.getAttributes(this.cdp.distinguishedName);
         byte pval[] = null;
         Attribute tmpattr = attrs.get(cdp.typeCrl);
         // When the exact attribute name is absent, the lookup retries with the name cut before
         // ";binary", e.g. "certificateRevocationList;binary" becomes "certificateRevocationList".
         // If typeCrl has no ";binary", indexOf gives -1 and substring throws; if the shorter name
         // is also missing, tmpattr is null and get() throws. Both end in except.
         if (tmpattr == null) { 
            tmpattr = attrs.get(cdp.typeCrl.substring(0, cdp.typeCrl.indexOf(";binary")));
            // The value must already be a byte array; any other type raises ClassCastException,
            // which the catch records.
            pval = (byte []) tmpattr.get(); 
         } else 
            pval = (byte []) tmpattr.get();
         
         ByteArrayInputStream is = 
            new ByteArrayInputStream (pval);

         CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingLDAP - generate certificate from X509 Certificate: "+pval.length);
         CertificateFactory cf = CertificateFactory.getInstance("X.509");
         this.crl = (X509CRL) cf.generateCRL(is);
         CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingLDAP - length: "+this.crl.getEncoded().length);
         // Cleared on success, so a non-null crl always comes with a null except.
         this.except = null;
      } catch (Exception e) {
         // Only e.toString() travels on, e.g. the original class name followed by its message.
         this.except = new TimeoutCRLRequestException(e.toString());
      } finally {
         // close connection
         if (ctx != null) {
            // A failed close is logged and ignored, so it never replaces a CRL or an exception
            // already recorded.
            try {
               ctx.close();
               CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingLDAP - ctx of LDAP closed correctly!");
            } catch (Exception e1) { 
               CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingLDAP - error closing ctx of LDAP, continue aniway..."); 
            }
         }
      }
   }
   
   
   /**
    * Downloads the CRL with HttpClient, bounded by timeoutConnection for both connecting and
    * reading, unless the properties enable the proxy path, which then does all the work.
    */
   private void searchUsingHTTP() {
      HttpMethod method = null;
      try {
         
         if(getProxyEnabledFromProperties() == true){
        	 CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - proxy enabled by property, calling searchUsingHTTPThroughProxy");
        	 this.searchUsingHTTPThroughProxy();
        	 return;
         }
         
         
         CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - url: "+this.cdp.urlDownloadCrl);
         
         HttpClient client = new HttpClient();
         // The long timeout is narrowed to int, so it keeps its value only within the int range.
         client.setConnectionTimeout((int)this.timeoutConnection);
         client.setTimeout((int)this.timeoutConnection);
         CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - Creating an instance of 'Jakarta HttpClient' with timeout "+timeoutConnection+" milliseconds");
         
         method = new GetMethod(this.cdp.urlDownloadCrl);
         
         CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - instance created! Start download CRL...");
         
         int statusCode = -1;
         // Catching Throwable turns Errors, such as an ExceptionInInitializerError from the
         // client, into except instead of letting them end the thread with nothing recorded.
         try {
            statusCode = client.executeMethod(method); 
         } catch (Throwable e) {
            if (e instanceof ExceptionInInitializerError) 
               CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTP - retrieved an ExceptionInInitializerError caused by: "+e.getCause());
            else 
               CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTP - retrieved an Error: : "+e.toString());

            this.except = new TimeoutCRLRequestException(e.toString());
            return;
         }

         CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - statusCode returned: "+statusCode);

         // Only status 200 yields a CRL. Every other status throws, and the outer catch turns that
         // into except; e.g. 503 falls to default and is recorded as "Generic Error 503 at url:
         // ...".
         switch (statusCode) {
            case HttpStatus.SC_OK :
               {
               CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - status OK, can download certificate!");
               // The body stream is handed straight to the parser, which reads the DER or PEM CRL
               // from it.
               InputStream is = method.getResponseBodyAsStream();
               CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - correctly recovered InputStream from url, can create CRL");
               CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - generate certificate from X509 Certificate");
               CertificateFactory cf = CertificateFactory.getInstance("X.509");
               this.crl = (X509CRL) cf.generateCRL(is);
               CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTP - crl length: "+this.crl.getEncoded().length);
               this.except = null;
               }
            break; 
            case HttpStatus.SC_BAD_REQUEST:
               CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTP - Error 400, invalid request at url: "+this.cdp.urlDownloadCrl);
               throw new Exception ("Error 400, invalid request at url: "+this.cdp.urlDownloadCrl);
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
               CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTP - Error 500, internal server error at url: "+this.cdp.urlDownloadCrl);
               throw new Exception ("Error 500, internal server error at url: "+this.cdp.urlDownloadCrl);
            case HttpStatus.SC_NOT_FOUND:
               CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTP - Error 404, certificate not found at url: "+this.cdp.urlDownloadCrl);
               throw new Exception ("Error 404, certificate not found at url: "+this.cdp.urlDownloadCrl);
            case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTP - Error 407, proxy required authentication");
                throw new Exception ("Error 407, proxy required authentication");
            default :                       
               CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTP - Generic Error "+statusCode+" at url: "+this.cdp.urlDownloadCrl);
               throw new Exception ("Generic Error "+statusCode+"  at url: "+this.cdp.urlDownloadCrl);
         }
      } catch (Exception e) {
         this.except = new TimeoutCRLRequestException(e.toString());
      } finally {
         if (method != null)
            method.releaseConnection();
      }
   }
   
   
   /**
    * Same download through HttpURLConnection and a proxy. The proxy system properties and the
    * default Authenticator are process-wide, so they stay set after this call and apply to other
    * HTTP connections in the JVM.
    */
   public void searchUsingHTTPThroughProxy() throws Exception{
	   HttpURLConnection con = null;
	   try{
		   String url = this.cdp.urlDownloadCrl;
		   
		   String proxyHost = getProxyHostFromProperties();
		   int port = getProxyPortFromProperties();
		   
		   CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTPThroughProxy - proxy enabled: IP="+proxyHost+", port="+port);

		   // System.setProperty throws NullPointerException on a null value, so a missing
		   // proxy.host makes this fail here, and the catch records it in except.
		   System.setProperty("http.proxyHost", proxyHost);
		   // A missing or unparsable proxy.port arrives as -1 and is set as the string "-1".
		   System.setProperty("http.proxyPort", port+"");
		   
		   final String username = getProxyUsernameFromProperties();
		   final String password = getProxyPasswordFromProperties();
		   
		   // Proxy authentication is installed only for a non-empty username; the password getter
		   // returns "" rather than null, so toCharArray below has a value.
		   if(username != null && username.length() > 0){
			   CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTPThroughProxy - proxy enabled with user: "+username);
			   
			   Authenticator.setDefault(new Authenticator() {
				   protected PasswordAuthentication getPasswordAuthentication() {
					   return new PasswordAuthentication(username, password.toCharArray());
				   }
			   });
		   }
		   
		   URL u = new URL(url);
		   
		   con = (HttpURLConnection) u.openConnection();
		   con.setConnectTimeout((int)this.timeoutConnection);
		   con.setReadTimeout((int)this.timeoutConnection);
		   
		   // Sends the request and waits for the status line; connection failures throw here and
		   // are recorded by the catch.
		   int statusCode = con.getResponseCode();

		   // Status handling mirrors searchUsingHTTP: 200 parses the body, and every other code
		   // throws into except.
		   switch (statusCode) {
		   case HttpStatus.SC_OK :
		   {
			   CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTPThroughProxy - status OK, downloading CRL!");
			   InputStream is = con.getInputStream();
			   CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTPThroughProxy - correctly recovered InputStream from url, creating CRL");
			   CertificateFactory cf = CertificateFactory.getInstance("X.509");
			   this.crl = (X509CRL) cf.generateCRL(is);
			   is.close();
			   CRSManagerLogger.getLogger().info("TimeoutCRLRequest.searchUsingHTTPThroughProxy - crl length: "+this.crl.getEncoded().length);
			   this.except = null;
		   }
		   break; 
		   case HttpStatus.SC_BAD_REQUEST:
			   CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTPThroughProxy - Error 400, invalid request at url: "+url);
			   throw new Exception ("Error 400, invalid request at url: "+url);
		   case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			   CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTPThroughProxy - Error 500, internal server error at url: "+url);
			   throw new Exception ("Error 500, internal server error at url: "+url);
		   case HttpStatus.SC_NOT_FOUND:
			   CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTPThroughProxy - Error 404, crl not found at url: "+url);
			   throw new Exception ("Error 404, crl not found at url: "+url);
		   case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
			   CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTPThroughProxy - Error 407, proxy required authentication");
			   throw new Exception ("Error 407, proxy required authentication");
		   default :                       
			   CRSManagerLogger.getLogger().warning("TimeoutCRLRequest.searchUsingHTTPThroughProxy - Generic Error "+statusCode+" at url: "+url);
			   throw new Exception ("Generic Error "+statusCode+"  at url: "+url);
		   }
	   }catch (Exception e) {
		   this.except = new TimeoutCRLRequestException(e.toString());
	   }finally {
		   if (con != null)
			   con.disconnect();
	   }
   }
   
   
   /**
    * Returns proxy.host, or null when it is missing, empty or the properties cannot be read.
    */
   private String getProxyHostFromProperties(){
   	Properties property = null;
   	
   	try {
			property = PropertiesUtil.getProperties();
		
	    	String proxyHost = property.getProperty("proxy.host");
	    	
	    	if(proxyHost != null && proxyHost.length() >0){
	    		CRSManagerLogger.getLogger().info("proxy.host from properties: "+proxyHost);
	    		return proxyHost;
	    	}
	    	else{
	    		CRSManagerLogger.getLogger().info("Proxy disabled");
	    		
	    		return null;
	    	}
	    	
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error getting proxy.host: "+e.toString());
		}
		
		return null;
   }
   
   
   /**
    * Returns proxy.port as an int, or -1 when it is missing, empty or not a number (the
    * NumberFormatException is caught), or the read fails.
    */
   private int getProxyPortFromProperties(){
   	Properties property = null;
   	
   	try {
			property = PropertiesUtil.getProperties();
		
	    	String proxyPort = property.getProperty("proxy.port");
	    	
	    	if(proxyPort != null && proxyPort.length() >0){
	    		CRSManagerLogger.getLogger().info("proxy.port from properties: "+proxyPort);
	    		return Integer.parseInt(proxyPort);
	    	}
	    	else{
	    		CRSManagerLogger.getLogger().info("proxy.port disabled");
	    		
	    		return -1;
	    	}
	    	
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error getting proxy.port: "+e.toString());
		}
		
		return -1;
   }
   
   
   /**
    * Returns proxy.username, or null when it is missing, empty or unreadable, which skips
    * authentication.
    */
   private String getProxyUsernameFromProperties(){
   	Properties property = null;
   	
   	try {
			property = PropertiesUtil.getProperties();
		
	    	String proxyUsername = property.getProperty("proxy.username");
	    	
	    	if(proxyUsername != null && proxyUsername.length() >0 ){
	    		CRSManagerLogger.getLogger().info("proxy.username from properties: "+proxyUsername);
	    		return proxyUsername;
	    	}
	    	else{
	    		CRSManagerLogger.getLogger().info("proxy.username disabled");
	    		
	    		return null;
	    	}
	    	
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error getting proxy.username: "+e.toString());
		}
		
		return null;
   }
   
   
   /**
    * Returns proxy.password, or "" when it is missing, empty or unreadable, so callers never get
    * null.
    */
   private String getProxyPasswordFromProperties(){
   	Properties property = null;
   	
   	try {
			property = PropertiesUtil.getProperties();
		
	    	String proxyPassword = property.getProperty("proxy.password");
	    	
	    	if(proxyPassword != null && proxyPassword.length() >0 ){
	    		CRSManagerLogger.getLogger().info("proxy.password from properties retrieved");
	    		return proxyPassword;
	    	}
	    	else{
	    		CRSManagerLogger.getLogger().info("proxy.password disabled");
	    		
	    		return "";
	    	}
	    	
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error getting proxy.password: "+e.toString());
		}
		
		return "";
   }
   
   
   /**
    * True only for a value equal to "true" ignoring case; a missing value, any other text or a
    * failed read gives false, and HTTP then goes direct.
    */
   private boolean getProxyEnabledFromProperties(){
   	Properties property = null;
   	
   	try {
			property = PropertiesUtil.getProperties();
		
	    	String proxyEnabled = property.getProperty("proxy.enabled");
	    	
	    	if(proxyEnabled != null && proxyEnabled.equalsIgnoreCase("true")){
	    		CRSManagerLogger.getLogger().info("proxy.enabled from properties");
	    		return true;
	    	}
	    	else{
	    		CRSManagerLogger.getLogger().info("proxy.password disabled");
	    		
	    		return false;
	    	}
	    	
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error getting proxy.enabled: "+e.toString());
		}
		
		return false;
   }
}
