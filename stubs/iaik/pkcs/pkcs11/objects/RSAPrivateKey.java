/* Stand-in for the IAIK PKCS#11 wrapper's RSAPrivateKey: a private RSA key object or template. */
package iaik.pkcs.pkcs11.objects;

import org.xipki.pkcs11.wrapper.PKCS11Constants;

public class RSAPrivateKey extends Object {

	public RSAPrivateKey() {
		super(PKCS11Constants.CKO_PRIVATE_KEY);
		attribute(PKCS11Constants.CKA_KEY_TYPE).setValue(PKCS11Constants.CKK_RSA);
		attribute(PKCS11Constants.CKA_SIGN);
	}

	public Attribute getSign() {
		return attribute(PKCS11Constants.CKA_SIGN);
	}
}
