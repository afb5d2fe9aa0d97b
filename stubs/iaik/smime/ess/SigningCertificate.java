/*
 * Stand-in for IAIK's ESS SigningCertificate attribute (RFC 2634): names the signer certificate by
 * the SHA-1 hash of its encoding.
 */
package iaik.smime.ess;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.ess.ESSCertID;

public class SigningCertificate extends AttributeValue {

	public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.12", "SigningCertificate");

	/** hash algorithm and hash of the first certificate named, the signer's */
	protected String hashAlgorithm;
	protected byte[] certHash;
	private DEREncodable value;

	protected SigningCertificate() {
	}

	public SigningCertificate(DEREncodable value) {
		ESSCertID first = org.bouncycastle.asn1.ess.SigningCertificate.getInstance(value).getCerts()[0];
		this.hashAlgorithm = "SHA-1";
		this.certHash = first.getCertHash();
		this.value = value;
	}

	public boolean isSignerCertificate(Certificate certificate) throws GeneralSecurityException {
		return MessageDigest.isEqual(certHash, MessageDigest.getInstance(hashAlgorithm).digest(certificate.getEncoded()));
	}

	public ObjectID getAttributeType() {
		return oid;
	}

	public DEREncodable toASN1Object() {
		return value;
	}

	protected void setValue(DEREncodable value) {
		this.value = value;
	}
}
