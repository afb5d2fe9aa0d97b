/* Stand-in for the IAIK PKCS#11 provider's IAIKPKCS11Key: a key that stays on the token. */
package iaik.pkcs.pkcs11.provider.keys;

import iaik.pkcs.pkcs11.provider.TokenManager;

import java.security.Key;

public interface IAIKPKCS11Key extends Key {

	TokenManager getTokenManager();
}
