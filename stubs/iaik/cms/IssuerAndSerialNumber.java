/* Stand-in for IAIK CMS's IssuerAndSerialNumber: names a signer by its certificate's issuer and serial. */
package iaik.cms;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x509.X509Name;

public class IssuerAndSerialNumber {

	private final org.bouncycastle.asn1.cms.IssuerAndSerialNumber issuerAndSerialNumber;

	public IssuerAndSerialNumber(X509Certificate certificate) throws IOException {
		issuerAndSerialNumber = new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(
				X509Name.getInstance(ASN1Object.fromByteArray(certificate.getIssuerX500Principal().getEncoded())),
				certificate.getSerialNumber());
	}

	public org.bouncycastle.asn1.cms.IssuerAndSerialNumber toASN1Object() {
		return issuerAndSerialNumber;
	}
}
