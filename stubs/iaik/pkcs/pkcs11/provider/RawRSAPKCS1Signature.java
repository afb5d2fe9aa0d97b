/*
 * Stand-in for the IAIK PKCS#11 provider's RawRSA/PKCS1 signature: PKCS#1 v1.5 padding and RSA on
 * the token (CKM_RSA_PKCS) over the bytes given, which the caller has already hashed and wrapped.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org.xipki.pkcs11.wrapper.PKCS11Constants;

public class RawRSAPKCS1Signature extends SignatureSpi {

	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private IAIKPKCS11PrivateKey key;

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if (!(privateKey instanceof IAIKPKCS11PrivateKey)) {
			throw new InvalidKeyException("not a PKCS#11 key");
		}
		key = (IAIKPKCS11PrivateKey) privateKey;
		data.reset();
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		throw new InvalidKeyException("verification is not supported");
	}

	protected void engineUpdate(byte b) {
		data.write(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) {
		data.write(b, off, len);
	}

	protected byte[] engineSign() throws SignatureException {
		try {
			return key.getTokenManager().sign(PKCS11Constants.CKM_RSA_PKCS, key.getObject(), data.toByteArray());
		} catch (Exception e) {
			throw new SignatureException(e.getMessage(), e);
		} finally {
			data.reset();
		}
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		throw new SignatureException("verification is not supported");
	}

	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException();
	}

	protected Object engineGetParameter(String param) {
		throw new UnsupportedOperationException();
	}
}
