/* Stand-in for IAIK's X509CRLStream: parses a CRL and reports it, entry by entry, to its listener. */
package iaik.x509.stream;

import iaik.x509.RevokedCertificate;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;

public class X509CRLStream {

	private final RevokedCertificatesCRLListener listener;

	public X509CRLStream(RevokedCertificatesCRLListener listener) {
		this.listener = listener;
	}

	public void parse(InputStream in) throws GeneralSecurityException {
		// This stub reads the whole CRL at once, whereas IAIK's X509CRLStream parses it
		// incrementally.
		X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		listener.header(crl);
		if (crl.getRevokedCertificates() != null) {
			for (X509CRLEntry entry : crl.getRevokedCertificates()) {
				listener.revokedCertificate(new RevokedCertificate(entry));
			}
		}
	}
}
