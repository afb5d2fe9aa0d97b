/*
 * Computes SHA-1 digests of byte arrays, strings and streams and renders them as lowercase hex or
 * Base64 text. The string and Base64 entry points turn their input into bytes, delegate to
 * getDigest(byte[]) and format the 20-byte result through toString, toStringOld or Base64.encode.
 * The stream variant feeds chunks of a reusable buffer into one MessageDigest before finishing it.
 * No state is kept between calls, since every call obtains its own MessageDigest instance.
 */
package it.selmelia.smartcard.digitpa;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Man {

	public byte[] getDigest(byte[] buf) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		MessageDigest algorithm = null;
		// Get reference to SHA message digest algorithm
		algorithm = MessageDigest.getInstance("SHA-1");

		// Start with a fresh context
		algorithm.reset();

		algorithm.update(buf);

		// Read returned values
		byte[] messageDigest = algorithm.digest();

		return messageDigest;
	}

	public String getDigest(String message, String charset)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return toString(getDigest(message.getBytes(charset)));
	}

	/**
	 * Characters are encoded as ISO-8859-1, one byte each; String.getBytes replaces characters
	 * above U+00FF with '?' before hashing.
	 */
	public String getDigest(String message)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return toString(getDigest(message.getBytes("ISO-8859-1")));
	}

	public String getDigestOld(String message)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return toStringOld(getDigest(message.getBytes("ISO-8859-1")));
	}

	public static String toStringOld(byte hash[]) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			if ((0x00FF & hash[i]) < 0x0F)
				buf.append("0");
			buf.append(Integer.toHexString(0x00FF & hash[i]));
		}

		// Return a string version of the hash
		return buf.toString();
	}

	public byte[] getDigest(InputStream is)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			IOException {
		// Delegates with a 16384-byte read buffer.
		return getDigest(is,16384);
	}
	
	/**
	 * The stream is read to its end but not closed here. A capacity of 0 makes read return 0 at
	 * once, so the result is the digest of no bytes.
	 */
	public byte[] getDigest(InputStream is, int capacity)
	throws UnsupportedEncodingException, NoSuchAlgorithmException,
	IOException {
		
		byte[] buf = new byte[capacity];
		int len = 0;

		MessageDigest algorithm = null;
		// Get reference to SHA message digest algorithm
		algorithm = MessageDigest.getInstance("SHA-1");

		// Start with a fresh context
		algorithm.reset();

		while ((len = is.read(buf)) > 0) {
			// Partial reads are copied so only the bytes actually read are digested
			if (len < capacity){
				byte[] buf2 = new byte[len];
				System.arraycopy(buf, 0, buf2, 0, len);
				algorithm.update(buf2);
			}
			else{
				algorithm.update(buf);
			}

		}

		// Read returned values
		byte[] messageDigest = algorithm.digest();

		return messageDigest;
	}

	public static String toString(byte hash[]) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Values below 0x10 get a leading zero so each byte becomes exactly two hex digits;
			// e.g. 0x0A gives "0a", and a 20-byte SHA-1 digest gives 40 characters.
			if ((0x00FF & hash[i]) < 0x10)
				buf.append("0");
			buf.append(Integer.toHexString(0x00FF & hash[i]));
		}

		// Return a string version of the hash
		return buf.toString();
	}

	public String toStringBase64(byte[] messageDigest) {
		return Base64.encode(messageDigest);
	}

	/**
	 * Decodes the Base64 text to raw bytes, hashes those bytes rather than the text itself, and
	 * returns the digest Base64-encoded.
	 */
	public String getDigestBase64(String randComm, int capacity)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		String digest = null;
		byte[] randCommBuf = Base64.decode(randComm);
		byte[] messageDigest = getDigest(randCommBuf);
		digest = Base64.encode(messageDigest);

		return digest;
	}

}
