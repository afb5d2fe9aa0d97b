/*
 * Finds a certificate's CRL distribution points and checks the certificate against a revocation
 * list. getCrlDPFromCert reads the distribution points extension, getCdp walks its DER bytes into
 * strings, and parseCrlUrl turns each string into a CDPStruct. retrieveCRL takes one CDPStruct and
 * looks it up in the static CRLContainer table under the CRLKey key. It calls
 * TimeoutCRLRequest.searchCRL when nothing is cached or the cached list is past its next update.
 * isRevoked then looks up the certificate's serial number in that list.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

import com.sun.jndi.ldap.LdapURL;

import it.selmelia.smartcard.CRSManagerLogger;

import java.io.IOException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.NamingException;

public class CRL {

	public CRL(){
	}

	/**
	 * retrieve CRL URL from certificate
	 */
	public ArrayList getCrlDPFromCert(X509Certificate x509Cert) throws IOException,Exception {
		CRSManagerLogger.getLogger().info("getCrlDPFromCert - BEGINS");
		byte[] buffer=x509Cert.getExtensionValue("2.5.29.31");
		ArrayList listCDP=new ArrayList();
		if (buffer != null) getCdp(buffer,listCDP);
		CRSManagerLogger.getLogger().info("getCrlDPFromCert - ENDS");
		return trasformCDPStruct(listCDP);
	}

	/**
	 * 	Tramsform list of Crl distribution point in Array with a CDP Struct
	 * 			use CDP Struct to call download Crl method
	 */
	private ArrayList trasformCDPStruct(ArrayList cdpList) throws Exception{
		CRSManagerLogger.getLogger().info("trasformCDPStruct - BEGINS");
		ArrayList cdpStructList=new ArrayList();
		// Any exception from parseCrlUrl ends the loop and passes to the caller, so no partial
		// list is returned.
		for (int i = 0; i < cdpList.size(); i++) {
			CDPStruct cdp =parseCrlUrl((String) cdpList.get(i));
			cdpStructList.add(cdp);
		}
	CRSManagerLogger.getLogger().info("trasformCDPStruct - ENDS");
	return cdpStructList;
	}

	/*
	 * Walks the DER-encoded extension value: constructed elements are parsed
	 * recursively, primitive elements are collected as distribution points.
	 */
	private void getCdp(byte[] buffer,ArrayList result) {
		// Each pass decodes one tag-length-value element at the front of buffer, then replaces
		// buffer with the bytes after it. Sibling elements are handled in sequence this way, and
		// nested ones by recursion.
		while (true){
			// len counts the length bytes and lenLen is 1 only in long form, so the header spans 1
			// + lenLen + len bytes. In short form len stays 1 and the loop reads buffer[1] itself:
			// for example, 30 0A gives a 2-byte header and recLen 10.
			int len=1;
			int recLen=0;
			int lenLen=0;
			if(buffer.length < 2){
				throw new IllegalArgumentException("Invalid DER encoding in CRL distribution points");
			}
			// Long form example: 30 81 C8 gives len 1 and lenLen 1, so the loop reads buffer[2] =
			// 0xC8, making recLen 200 with a 3-byte header.
			if((buffer[1] & (byte) 0x80) != 0){   //Ritorna true se la dimensione del testo è maggiore di 127
					len = buffer[1] & (byte) 0x7F;	//Ritorna la dimensione effettiva quindi tolgo 0x80 ut è un bit di posizionanento 1000 0000
					lenLen = 1;
			}
			// More than four length bytes cannot fit an int, and the whole header must lie inside
			// buffer before it is read.
			if(len > 4 || (1 + lenLen + len) > buffer.length){
				throw new IllegalArgumentException("Invalid DER length in CRL distribution points");
			}
			for(int i = 1; i <= len; i++){
				recLen = recLen << 8;
				recLen = recLen + (buffer[i + lenLen] & 0xFF);
			}
			// A four-byte length can shift into a negative int. That case, and content running
			// past the end of buffer, are both rejected before the copy.
			if(recLen < 0 || recLen > buffer.length - (1 + lenLen + len)){
				throw new IllegalArgumentException("Invalid DER length in CRL distribution points");
			}
			byte[] temp = new byte[recLen];
			System.arraycopy(buffer, 1 + lenLen + len, temp, 0, recLen);
			int tag = buffer[0] & 0xFF;
			// Primitive tags from 0x30 up, such as the context-specific URI tag 0x86, are kept as
			// values decoded with the platform charset. Constructed tags such as SEQUENCE 0x30 or
			// 0xA0, and low tags such as the OCTET STRING wrapper 0x04, are descended into.
			if((tag >= 0x30) & ((tag & 0x20) == 0)){
				CRSManagerLogger.getLogger().info("getCDP - Crl Distribution Point: "+new String(temp));
				result.add(new String(temp));
			} else{
				getCdp(temp, result);
			}
			// Stops once this element reaches the end of buffer; otherwise the remaining siblings
			// become the new buffer.
			if((1 + lenLen + len + recLen) >= buffer.length) return;
			byte[] temp1 = new byte[buffer.length - (1 + lenLen + len + recLen)]; //Ad ogni freccia sono stati levati lenLen + len + recLen quindi la nuova lunghezza è buffer - (...)
			System.arraycopy(buffer, 1 + lenLen + len + recLen, temp1, 0, temp1.length);		 //Copia il resto di buffer in temp1
			buffer = temp1;
		}
	}

	/*
	 * Parse CRL URL into a CDPStruct
	 *         LDAP attributes are splitted with token , and ;
	 */
	private CDPStruct parseCrlUrl(String urlCrl) throws Exception{
		CRSManagerLogger.getLogger().info("parseCrlUrl - ("+urlCrl+")");
		CDPStruct cdp = new CDPStruct();
		// Any value beginning with http, https included, is kept whole as the download URL with no
		// DN or attribute; everything else must parse as an LDAP URL.
		if (urlCrl.startsWith("http")){
			cdp.urlDownloadCrl=urlCrl;
			cdp.distinguishedName=null;
			cdp.typeCrl=null;
			return cdp;
		}
		else{
			LdapURL lu = new LdapURL(urlCrl);
			CRSManagerLogger.getLogger().info("parseCrlUrl - url: "+lu);
			// Only the host, and the port when one is named, are kept in the URL. The DN is stored
			// apart and is joined with the host to form the cache key in CRLKey.
			cdp.urlDownloadCrl="ldap://"+lu.getHost()+(lu.getPort() == -1 ? "" : ":"+lu.getPort());
			CRSManagerLogger.getLogger().info("parseCrlUrl - host: "+cdp.urlDownloadCrl);
			cdp.distinguishedName=lu.getDN();
			CRSManagerLogger.getLogger().info("parseCrlUrl - dn: "+cdp.distinguishedName );
			// Only the first token is used. For example, attributes
			// certificateRevocationList;binary split into certificateRevocationList and binary,
			// which gives typeCrl certificateRevocationList;binary.
			String	attr[] = splitString(lu.getAttributes(), ",;");
			// Null attributes or a delimiter-only string (zero tokens) fall back to the default
			// attribute name.
			if ((attr == null) || (attr.length == 0) || (attr[0].equals(""))){
				cdp.typeCrl ="certificaterevocationlist;binary";
				CRSManagerLogger.getLogger().info("parseCrlUrl - typeCrl: "+cdp.typeCrl);
			}
			else{
				cdp.typeCrl =attr[0]+";binary";
				CRSManagerLogger.getLogger().info("parseCrlUrl - typeCrl (from attrs): "+cdp.typeCrl);
			}
			CRSManagerLogger.getLogger().info("parseCrlUrl - ENDS");
			return cdp;
		}
	}

	/**
	 * split input string
	 */
	private String[] splitString(String s, String del) {
		// Returns null for null input and an empty array when s holds only delimiters; parseCrlUrl
		// checks for both.
		if (s == null) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(s, del);
		int n = st.countTokens();
		String[] ss = new String[n];
		for (int i = 0; i < n; i++) {
			ss[i] = st.nextToken();
			CRSManagerLogger.getLogger().info(" splitString - new ss["+i+"]"+ss[i]);
		}
		return ss;
	}

	/**
	 *	Method to retrieve a CRL from cache, downloading it when missing or expired
	 *
	 */
	public X509CRL retrieveCRL(CDPStruct cdp, long timeout)
		throws NamingException, Exception {
	 X509CRL x509crl;
	 String key = CRLKey.generate(cdp);
	 // Looks up the shared static table from CRLContainer; a miss leaves x509crl null and leads to
	 // a download.
	 x509crl = (X509CRL) CRLContainer.getContainer().get(key);
	 if (x509crl != null) {
		CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - crl already cached!");
		// The next update time is formatted only for the log lines below.
		String ggmmaaaa = it.selmelia.smartcard.sign.pkimw.Calendario.toString(it.selmelia.smartcard.sign.pkimw.Calendario.FORMATO_GG_MM_AAAA, x509crl.getNextUpdate());
		String hhmmss = it.selmelia.smartcard.sign.pkimw.Calendario.toString(it.selmelia.smartcard.sign.pkimw.Calendario.FORMATO_HH_MM_SS, x509crl.getNextUpdate());
		String dataeora = ggmmaaaa+":"+hhmmss;
		/*
		 *  Se la crl è scaduta è da rinnovare altimenti si prende dalla cache
		 */
		if (new Date().after(x509crl.getNextUpdate())) {
			CRSManagerLogger.getLogger().info("loadCrl - crl already cached but expired (" +dataeora + "), downloading...");
			x509crl = TimeoutCRLRequest.searchCRL(cdp, timeout);
		} else {
			CRSManagerLogger.getLogger().info("loadCrl - crl cached is not expired: " +dataeora);
		}
	  }
	 else {
		CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - crl not cached, try to download...");
		x509crl = TimeoutCRLRequest.searchCRL(cdp, timeout);
	 }
	 return x509crl;
	}

	/**
	 * Check if the certificate is revoked in the given CRL
	 * @return "OK" if the certificate isn't revoked, otherwise an error message
	 * @throws Exception
	 */
	public String isRevoked(X509Certificate certToCheck,X509CRL crl) throws Exception
	{
		try
		{
			CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - crl retrieved!");
			Set revoked = crl.getRevokedCertificates();
			if(certToCheck.getSerialNumber() == null) CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - serial number is null");
			// An absent or empty revoked set means nothing is revoked, so the serial lookup is
			// skipped and OK is returned.
			if(revoked != null && revoked.isEmpty() != true )
			{
				X509CRLEntry xce = crl.getRevokedCertificate(certToCheck.getSerialNumber());
				if(xce != null)
				{
					CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - Serial Number = "+xce.getSerialNumber());
					CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - Revocation Date = "+xce.getRevocationDate());
					CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - certificate is revoked");
					String ggmmaaaa = it.selmelia.smartcard.sign.pkimw.Calendario.toString(it.selmelia.smartcard.sign.pkimw.Calendario.FORMATO_GG_MM_AAAA, xce.getRevocationDate());
					String hhmmss = it.selmelia.smartcard.sign.pkimw.Calendario.toString(it.selmelia.smartcard.sign.pkimw.Calendario.FORMATO_HH_MM_SS, xce.getRevocationDate());
					// The message carries the revocation date and time. Callers can tell outcomes
					// apart only by comparing the result with OK.
					return("Il certificato e'stato revocato (il "+ggmmaaaa+" alle "+hhmmss+")");
				}
			}
			CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - certificate isn't revoked");
			return "OK";
		}
		catch (Exception e)
		{
			// Any failure during the check yields a non-OK error string instead of an exception,
			// so a failed check is never reported as OK.
			CRSManagerLogger.getLogger().info("isRevoked(cert, crl) - returning certificate revoked, but an exception has been caught: "+e.toString());
			return("Si e'verificato un errore generico nel controllo della CRL");
		}
	}
}
