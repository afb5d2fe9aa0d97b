/* Stand-in for IAIK's X509Certificate: BouncyCastle's certificate object, with extensions by ObjectID. */
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.CRLDistributionPoints;

import java.io.IOException;
import java.security.cert.CertificateParsingException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.X509CertificateObject;

public class X509Certificate extends X509CertificateObject {

	public X509Certificate(byte[] encoded) throws CertificateParsingException, IOException {
		super(X509CertificateStructure.getInstance(ASN1Object.fromByteArray(encoded)));
	}

	/** the extension with the given identifier, or null */
	public Object getExtension(ObjectID oid) throws IOException {
		byte[] value = getExtensionValue(oid.getID());
		if (value == null) {
			return null;
		}
		ASN1Object extension = ASN1Object.fromByteArray(((ASN1OctetString) ASN1Object.fromByteArray(value)).getOctets());
		// Only CRL distribution points get a typed object here; IAIK's certificate returns its own
		// extension classes for the extensions it knows.
		return oid.equals(CRLDistributionPoints.oid) ? new CRLDistributionPoints(extension) : extension;
	}
}
