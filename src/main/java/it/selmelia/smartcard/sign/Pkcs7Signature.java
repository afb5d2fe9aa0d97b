/*
 * Builds a PKCS#7 signed-data over the given bytes with one signer and no signed attributes: the
 * SHA-1 DigestInfo of the content (Util.buildBits) is signed on the token with CKM_RSA_PKCS in the
 * session the caller has logged in, and the token certificate goes into the envelope.
 */
package it.selmelia.smartcard.sign;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.xipki.pkcs11.wrapper.PKCS11Constants;

public class Pkcs7Signature {

	/**
	 * @param attached true puts the content in the envelope, false leaves it out
	 * @return the DER encoding of the PKCS#7 ContentInfo
	 */
	public byte[] sign(Session session, byte[] content, RSAPrivateKey signatureKey,
			X509PublicKeyCertificate certificate, boolean attached) throws Exception {
		X509Certificate signerCert = Util.castToX509Certificate(certificate);

		session.signInit(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), signatureKey);
		byte[] signature = session.sign(Util.buildBits(content));

		AlgorithmIdentifier sha1 = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
				X509Name.getInstance(ASN1Object.fromByteArray(signerCert.getIssuerX500Principal().getEncoded())),
				signerCert.getSerialNumber());
		SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(issuer), sha1, null,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
				new DEROctetString(signature), null);
		SignedData signedData = new SignedData(new DERSet(sha1),
				new ContentInfo(CMSObjectIdentifiers.data, attached ? new DEROctetString(content) : null),
				new DERSet(ASN1Object.fromByteArray(signerCert.getEncoded())), null, new DERSet(signerInfo));
		return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getDEREncoded();
	}
}
