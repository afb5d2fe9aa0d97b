/*
 * Stand-in for IAIK CMS's SignerInfo. A new signer is signed when its signed data is encoded: the
 * message digest of the content joins its signed attributes, and the installed SecurityProvider
 * signs the hash of their DER encoding. A signer read from a structure keeps its encoding.
 */
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.smime.ess.SigningCertificate;
import iaik.smime.ess.SigningCertificateV2;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignerIdentifier;

public class SignerInfo {

	private final AlgorithmID digestAlgorithm;
	private IssuerAndSerialNumber issuer;
	private PrivateKey privateKey;
	private List<Attribute> signedAttributes = new ArrayList<>();
	private org.bouncycastle.asn1.cms.SignerInfo encoded;

	public SignerInfo(IssuerAndSerialNumber issuer, AlgorithmID digestAlgorithm, PrivateKey privateKey) {
		this.issuer = issuer;
		this.digestAlgorithm = digestAlgorithm;
		this.privateKey = privateKey;
	}

	SignerInfo(org.bouncycastle.asn1.cms.SignerInfo encoded) {
		this.encoded = encoded;
		this.digestAlgorithm = AlgorithmID.getInstance(encoded.getDigestAlgorithm());
		ASN1Set attributes = encoded.getAuthenticatedAttributes();
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			signedAttributes.add(new Attribute(org.bouncycastle.asn1.cms.Attribute.getInstance(attributes.getObjectAt(i))));
		}
	}

	public void setSignedAttributes(Attribute[] attributes) {
		signedAttributes = new ArrayList<>(Arrays.asList(attributes));
	}

	public Attribute getSignedAttribute(ObjectID type) {
		for (Attribute attribute : signedAttributes) {
			if (attribute.getType().equals(type)) {
				return attribute;
			}
		}
		return null;
	}

	public AlgorithmID getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public SigningCertificateV2 getSigningCertificateV2Attribute() {
		Attribute attribute = getSignedAttribute(SigningCertificateV2.oid);
		return attribute == null ? null : new SigningCertificateV2(attribute.getValue()[0]);
	}

	public SigningCertificate getSigningCertificateAttribute() {
		Attribute attribute = getSignedAttribute(SigningCertificate.oid);
		return attribute == null ? null : new SigningCertificate(attribute.getValue()[0]);
	}

	org.bouncycastle.asn1.cms.SignerInfo toASN1Object(byte[] content) throws GeneralSecurityException {
		if (encoded == null) {
			ASN1EncodableVector attributes = new ASN1EncodableVector();
			for (Attribute attribute : signedAttributes) {
				attributes.add(attribute.toASN1Object());
			}
			// The message digest attribute is added even when no signed attributes were set,
			// whereas IAIK then signs the content digest without any attributes.
			attributes.add(new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(digest(content)))));
			DERSet signed = new DERSet(attributes);
			byte[] signature = SecurityProvider.getSecurityProvider().calculateSignatureFromHash(
					AlgorithmID.rsaEncryption, digestAlgorithm, privateKey, digest(signed.getDEREncoded()));
			encoded = new org.bouncycastle.asn1.cms.SignerInfo(new SignerIdentifier(issuer.toASN1Object()),
					digestAlgorithm.toASN1Object(), signed, AlgorithmID.rsaEncryption.toASN1Object(),
					new DEROctetString(signature), null);
		}
		return encoded;
	}

	/** checks the message digest of the content and the signature with the signer's public key */
	void verify(PublicKey publicKey, byte[] content) throws GeneralSecurityException {
		ASN1Set attributes = encoded.getAuthenticatedAttributes();
		byte[] signed = content;
		if (attributes != null) {
			Attribute messageDigest = getSignedAttribute(new ObjectID(CMSAttributes.messageDigest.getId(), "MessageDigest"));
			if (messageDigest == null || !MessageDigest.isEqual(digest(content),
					((ASN1OctetString) messageDigest.getValue()[0]).getOctets())) {
				throw new SignatureException("message digest mismatch");
			}
			signed = attributes.getDEREncoded();
		}
		// The signature is always checked as RSA over a DigestInfo, whatever signature algorithm
		// the encoding names, whereas IAIK uses the algorithm the signer states.
		Signature signature = SecurityProvider.getSecurityProvider().getSignature("NONEwithRSA", 2, publicKey);
		signature.update(new DigestInfo(digestAlgorithm, digest(signed)).toByteArray());
		if (!signature.verify(encoded.getEncryptedDigest().getOctets())) {
			throw new SignatureException("signature verification failed");
		}
	}

	private byte[] digest(byte[] data) throws GeneralSecurityException {
		return MessageDigest.getInstance(digestAlgorithm.getImplementationName()).digest(data);
	}
}
