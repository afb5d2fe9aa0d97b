/* Stand-in for the IAIK PKCS#11 wrapper's X509PublicKeyCertificate: an X.509 certificate object or template. */
package iaik.pkcs.pkcs11.objects;

import org.xipki.pkcs11.wrapper.PKCS11Constants;

public class X509PublicKeyCertificate extends Object {

	public X509PublicKeyCertificate() {
		super(PKCS11Constants.CKO_CERTIFICATE);
		attribute(PKCS11Constants.CKA_CERTIFICATE_TYPE).setValue(PKCS11Constants.CKC_X_509);
		attribute(PKCS11Constants.CKA_VALUE);
	}

	public Attribute getValue() {
		return attribute(PKCS11Constants.CKA_VALUE);
	}
}
