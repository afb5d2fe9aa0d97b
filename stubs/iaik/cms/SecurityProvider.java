/*
 * Stand-in for IAIK CMS's SecurityProvider: the cryptographic operations CMS objects call, done
 * with the installed JCA providers. One instance is installed for the whole program.
 */
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class SecurityProvider {

	private static SecurityProvider securityProvider = new IaikProvider();

	public static SecurityProvider getSecurityProvider() {
		return securityProvider;
	}

	public static void setSecurityProvider(SecurityProvider provider) {
		securityProvider = provider;
	}

	/** signs a hash: RSA signs the DigestInfo of the hash, other algorithms the hash itself */
	public byte[] calculateSignatureFromHash(AlgorithmID signatureAlgorithm, AlgorithmID digestAlgorithm,
			PrivateKey privateKey, byte[] hash) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		String name = signatureAlgorithm.getImplementationName();
		Signature signature = getSignature("NONEwith" + name, 1, privateKey);
		signature.update(name.equals("RSA") ? new DigestInfo(digestAlgorithm, hash).toByteArray() : hash);
		return signature.sign();
	}

	/** mode 1 initialises the engine for signing, mode 2 for verifying */
	public Signature getSignature(String algorithm, int mode, Key key) throws InvalidKeyException, NoSuchAlgorithmException {
		Signature signature = Signature.getInstance(algorithm);
		if (mode == 1) {
			signature.initSign((PrivateKey) key);
		} else if (mode == 2) {
			signature.initVerify((PublicKey) key);
		}
		return signature;
	}

	public SecretKey decryptKey(byte[] encryptedKey, AlgorithmID kea, PrivateKey recipientKey, String cekAlgorithmName)
			throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(kea.getImplementationName());
		cipher.init(Cipher.DECRYPT_MODE, recipientKey);
		try {
			return new iaik.security.cipher.SecretKey(cipher.doFinal(encryptedKey), cekAlgorithmName);
		} catch (IllegalBlockSizeException e) {
			throw new NoSuchAlgorithmException(e.toString());
		}
	}
}
