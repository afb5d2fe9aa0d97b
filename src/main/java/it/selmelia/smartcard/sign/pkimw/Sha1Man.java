/*
 * Computes SHA-1 digests of byte arrays, strings and input streams, returning raw bytes or a
 * lowercase hex string. Each call obtains a fresh MessageDigest, so instances hold no state
 * between calls. The string variants encode the text first, hash the bytes through the byte-array
 * method and hex-format the result with toString.
 */
package it.selmelia.smartcard.sign.pkimw;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Man {

	public Sha1Man() {
		super();
	}

	public byte[] getDigest(byte[] buf) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] digest;  
    	MessageDigest algorithm = null;  
    	algorithm = MessageDigest.getInstance("SHA-1");  
    	algorithm.reset();  
    	algorithm.update(buf);  
    	digest = algorithm.digest();  
    	return digest;  
    }

	public String getDigest(String str, String encoding) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    	byte[] digest;  
    	// The encoding name is passed to String.getBytes, so an unknown charset throws
    	// UnsupportedEncodingException before any hashing is done.
    	digest = getDigest(str.getBytes(encoding));
    	return toString(digest);  
    }

   public String getDigest(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    	byte[] digest;  
    	digest = getDigest(str.getBytes("ISO-8859-1"));
    	return toString(digest);  
    }

   public byte[] getDigest(InputStream is) throws UnsupportedEncodingException, NoSuchAlgorithmException, IOException {
   	    return getDigest(is, 16384);             
    }

  public byte[] getDigest(InputStream is, int capacity) throws UnsupportedEncodingException, NoSuchAlgorithmException, IOException {
  	    byte[] b = null;
    	byte[] buf = new byte[capacity];  
    	byte[] digest;  
    	int len = 0;   
    	MessageDigest algorithm = null;  
    	algorithm = MessageDigest.getInstance("SHA-1");  
    	algorithm.reset();  
    	// Reads until read returns -1 or 0. When a read fills less than the whole buffer, only the
    	// first len bytes are copied out and hashed, so stale bytes left from an earlier, fuller
    	// read never enter the digest.
    	while ((len = is.read(buf)) > 0) {  
    		if (len < capacity) {  
    			b = new byte[len];
    			System.arraycopy(buf, 0, b, 0, len);
    			algorithm.update(b);  
    		} else {  
    			algorithm.update(buf);  
    		}  
    	}  
    	digest = algorithm.digest();  
    	return digest;             
    }  

    public static String toString(byte[] b) {
		StringBuffer hexString = new StringBuffer();
	    for (int i=0;i<b.length;i++)
	    {
	      // Pads values below 16 so that each byte always yields exactly two hex characters, e.g.
	      // 0x0A gives "0a" rather than "a".
	      if((0xff & b[i]) < 16) {
	    	hexString.append("0");
	      }
	      hexString.append(Integer.toHexString(0xff & b[i]));
	    }
	    return hexString.toString();
	}

}
