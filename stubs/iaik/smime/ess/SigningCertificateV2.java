/*
 * Stand-in for IAIK's ESS SigningCertificateV2 attribute (RFC 5035): names certificates by the
 * SHA-256 hash of their encoding, with their issuer and serial number when asked.
 */
package iaik.smime.ess;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.X509Name;

public class SigningCertificateV2 extends SigningCertificate {

	public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.47", "SigningCertificateV2");

	public SigningCertificateV2(Certificate[] certificates, boolean includeIssuerSerial)
			throws GeneralSecurityException, IOException {
		ESSCertIDv2[] ids = new ESSCertIDv2[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			X509Certificate certificate = (X509Certificate) certificates[i];
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
			IssuerSerial issuerSerial = !includeIssuerSerial ? null : new IssuerSerial(new GeneralNames(new GeneralName(
					X509Name.getInstance(ASN1Object.fromByteArray(certificate.getIssuerX500Principal().getEncoded())))),
					new DERInteger(certificate.getSerialNumber()));
			ids[i] = new ESSCertIDv2(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), hash, issuerSerial);
		}
		hashAlgorithm = "SHA-256";
		certHash = ids[0].getCertHash();
		setValue(new org.bouncycastle.asn1.ess.SigningCertificateV2(ids));
	}

	public SigningCertificateV2(DEREncodable value) {
		ESSCertIDv2 first = org.bouncycastle.asn1.ess.SigningCertificateV2.getInstance(value).getCerts()[0];
		hashAlgorithm = first.getHashAlgorithm().getObjectId().getId();
		certHash = first.getCertHash();
		setValue(value);
	}

	public ObjectID getAttributeType() {
		return oid;
	}
}
