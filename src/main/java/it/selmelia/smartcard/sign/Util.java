package it.selmelia.smartcard.sign;

import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * classe di utility con metodi utili per la lettura del tesserino firma
 */
public class Util {
	
	
	

	// converte da stringa esadecimale a byte
	public static byte[] parse(String HEXString){
		byte[] ret = new byte[HEXString.length() / 2];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = (byte)Integer.parseInt(HEXString.substring(2*i, 2*(i+1)), 16);
		}
		return ret;
	}
	
	// converte in Esadecimale
	public static String toHexString(byte[] arrayHex) {
		return toHexString(arrayHex, 0, arrayHex.length);
	}
	
	// converte in Esadecimale
	public static String toHexString(byte[] arrayHex, int start, int length) {
		String ret="";
		String dd="";
		for(int i = start; i < start + length; i++) {
			int v=0;
			dd="";
			v=arrayHex[i];
			if (v<0) {
				v=v+256;
			}
			dd=Integer.toHexString(v).toUpperCase();
			if (dd.length()==1) {
				dd="0"+dd;
			}
		   ret+=dd;
		}
			return ret;
	}
	
	
	// 3) Metodo per creare il bit da inviare alla carta
	public static byte[] buildBits(byte[] contentbytes) throws NoSuchAlgorithmException{
		//creazione dell'oggeto per l'hashing
		MessageDigest hash = MessageDigest.getInstance("SHA1");
		hash.update(contentbytes);
		byte[] digest = hash.digest();
		// prefisso DigestInfo per SHA-1 seguito dal digest
		String hhStr= "3021300906052b0e03021a05000414"+Util.toHexString(digest);
		digest = Util.parse(hhStr);
			
		return digest;
	}

	
	// 4) Metodo per costruire il digest per il PKCS1
	public static byte[] buildDigestInfo(byte[] digest) throws NoSuchAlgorithmException{
		String hhStr= "3021300906052b0e03021a05000414"+Util.toHexString(digest);
		digest = Util.parse(hhStr);
			
		return digest;
	}
	
	
	/** converte un {@link iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate} in {@link java.security.cert.X509Certificate}*/
	public static X509Certificate castToX509Certificate(iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate certificate) throws Exception { 
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

		byte[] derEncodedCertificate = certificate.getValue().getByteArrayValue();

		X509Certificate signerCert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(derEncodedCertificate));
		return signerCert;
	}

}
