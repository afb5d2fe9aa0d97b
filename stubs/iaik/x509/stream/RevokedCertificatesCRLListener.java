/*
 * Stand-in for IAIK's RevokedCertificatesCRLListener: checks the CRL's signature with the issuer's
 * key and keeps the entries of the certificates it considers, keyed by certificate.
 */
package iaik.x509.stream;

import iaik.x509.RevokedCertificate;
import iaik.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.util.Date;
import java.util.Hashtable;

public class RevokedCertificatesCRLListener {

	private final X509Certificate[] consideredCertificates;
	private final PublicKey issuerKey;
	private final Hashtable<X509Certificate, RevokedCertificate> revoked = new Hashtable<>();
	private X509CRL crl;
	private boolean verified;

	public RevokedCertificatesCRLListener(X509Certificate[] consideredCertificates, PublicKey issuerKey) {
		this.consideredCertificates = consideredCertificates;
		this.issuerKey = issuerKey;
	}

	void header(X509CRL crl) {
		this.crl = crl;
		try {
			if (issuerKey != null) {
				crl.verify(issuerKey);
				verified = true;
			}
		} catch (GeneralSecurityException e) {
			verified = false;
		}
	}

	void revokedCertificate(RevokedCertificate entry) {
		for (X509Certificate certificate : consideredCertificates) {
			if (certificate.getSerialNumber().equals(entry.getSerialNumber())
					&& certificate.getIssuerX500Principal().equals(crl.getIssuerX500Principal())) {
				revoked.put(certificate, entry);
			}
		}
	}

	public boolean isVerified() {
		return verified;
	}

	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	public Hashtable<X509Certificate, RevokedCertificate> getRevokedCertificates() {
		return revoked;
	}
}
