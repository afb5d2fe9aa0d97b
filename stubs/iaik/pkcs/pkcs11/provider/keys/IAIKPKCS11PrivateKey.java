/* Stand-in for the IAIK PKCS#11 provider's IAIKPKCS11PrivateKey: a private key object on the token. */
package iaik.pkcs.pkcs11.provider.keys;

import iaik.pkcs.pkcs11.provider.TokenManager;

import java.security.PrivateKey;

public class IAIKPKCS11PrivateKey implements PrivateKey, IAIKPKCS11Key {

	private final TokenManager tokenManager;
	private final iaik.pkcs.pkcs11.objects.Object object;

	public IAIKPKCS11PrivateKey(TokenManager tokenManager, iaik.pkcs.pkcs11.objects.Object object) {
		this.tokenManager = tokenManager;
		this.object = object;
	}

	public TokenManager getTokenManager() {
		return tokenManager;
	}

	public iaik.pkcs.pkcs11.objects.Object getObject() {
		return object;
	}

	/**
	 * This stub always gives RSA, whereas IAIK's token keys report their own key type.
	 */
	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return null;
	}

	public byte[] getEncoded() {
		return null;
	}
}
