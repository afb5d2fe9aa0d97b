package it.selmelia.smartcard.digitpa;

/**
 * Base64 encoding and decoding of certificates and digests, over the JDK's codec.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
