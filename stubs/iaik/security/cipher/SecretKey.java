/* Stand-in for IAIK's cipher SecretKey: a secret key of the named algorithm. */
package iaik.security.cipher;

import javax.crypto.spec.SecretKeySpec;

public class SecretKey extends SecretKeySpec {

	public SecretKey(byte[] key, String algorithm) {
		super(key, algorithm);
	}
}
