/* Stand-in for IAIK's RevokedCertificate: one entry of a CRL, handing on to the JCA's entry. */
package iaik.x509;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * getCertificateIssuer is not passed on, so it gives the JCA default of null even when the wrapped
 * entry names an issuer.
 */
public class RevokedCertificate extends X509CRLEntry {

	private final X509CRLEntry entry;

	public RevokedCertificate(X509CRLEntry entry) {
		this.entry = entry;
	}

	public byte[] getEncoded() throws CRLException {
		return entry.getEncoded();
	}

	public BigInteger getSerialNumber() {
		return entry.getSerialNumber();
	}

	public Date getRevocationDate() {
		return entry.getRevocationDate();
	}

	public boolean hasExtensions() {
		return entry.hasExtensions();
	}

	public String toString() {
		return entry.toString();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return entry.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return entry.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return entry.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return entry.getExtensionValue(oid);
	}
}
