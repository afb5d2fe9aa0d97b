/*
 * Stand-in for the IAIK PKCS#11 provider's key store: loaded from a stream holding the provider's
 * name, it logs in with that provider's user PIN; keys and certificates are found by label.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

public class PKCS11KeyStore extends KeyStoreSpi {

	private TokenManager tokenManager;

	public void engineLoad(InputStream providerName, char[] password) throws IOException {
		String name = new String(providerName.readAllBytes(), StandardCharsets.UTF_8);
		tokenManager = ((IAIKPkcs11) Security.getProvider(name)).getTokenManager();
		try {
			tokenManager.login();
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public Key engineGetKey(String alias, char[] password) {
		RSAPrivateKey template = new RSAPrivateKey();
		template.getLabel().setCharArrayValue(alias.toCharArray());
		try {
			iaik.pkcs.pkcs11.objects.Object key = tokenManager.find(template);
			return key == null ? null : new IAIKPKCS11PrivateKey(tokenManager, key);
		} catch (Exception e) {
			return null;
		}
	}

	public Certificate engineGetCertificate(String alias) {
		X509PublicKeyCertificate template = new X509PublicKeyCertificate();
		template.getLabel().setCharArrayValue(alias.toCharArray());
		try {
			X509PublicKeyCertificate certificate = (X509PublicKeyCertificate) tokenManager.find(template);
			return certificate == null ? null : CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(certificate.getValue().getByteArrayValue()));
		} catch (Exception e) {
			return null;
		}
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		Certificate certificate = engineGetCertificate(alias);
		return certificate == null ? null : new Certificate[] { certificate };
	}

	public Date engineGetCreationDate(String alias) {
		return null;
	}

	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
		throw new UnsupportedOperationException();
	}

	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		throw new UnsupportedOperationException();
	}

	public void engineSetCertificateEntry(String alias, Certificate cert) {
		throw new UnsupportedOperationException();
	}

	public void engineDeleteEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	/**
	 * This stub always lists no aliases, whatever the token holds, whereas IAIK's key store lists
	 * the token's entries.
	 */
	public Enumeration<String> engineAliases() {
		return Collections.emptyEnumeration();
	}

	public boolean engineContainsAlias(String alias) {
		return engineGetCertificate(alias) != null;
	}

	/**
	 * This is always zero in this stub, not the number of entries on the token as in IAIK's key
	 * store.
	 */
	public int engineSize() {
		return 0;
	}

	public boolean engineIsKeyEntry(String alias) {
		return engineGetKey(alias, null) != null;
	}

	public boolean engineIsCertificateEntry(String alias) {
		return false;
	}

	public String engineGetCertificateAlias(Certificate cert) {
		return null;
	}

	public void engineStore(OutputStream stream, char[] password) {
		throw new UnsupportedOperationException();
	}
}
