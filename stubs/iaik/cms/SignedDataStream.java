/*
 * Stand-in for IAIK CMS's SignedDataStream: a CMS SignedData with its content included (mode 1),
 * built for signing or read from an encoded ContentInfo; encoding it signs the new signers.
 */
package iaik.cms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;

public class SignedDataStream {

	private final byte[] content;
	private Certificate[] certificates = new Certificate[0];
	private final List<SignerInfo> signerInfos = new ArrayList<>();

	/**
	 * The mode is ignored and the content is always encapsulated, whereas IAIK's explicit mode
	 * leaves the content out.
	 */
	public SignedDataStream(InputStream content, int mode) throws IOException {
		this.content = content.readAllBytes();
	}

	public SignedDataStream(InputStream encoded) throws IOException, GeneralSecurityException {
		ContentInfo contentInfo = ContentInfo.getInstance(new ASN1InputStream(encoded).readObject());
		if (!CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType())) {
			throw new IOException("not a signed data: " + contentInfo.getContentType());
		}
		SignedData signedData = SignedData.getInstance(contentInfo.getContent());
		// Signed data without encapsulated content fails here with a NullPointerException, whereas
		// IAIK reads such detached signed data.
		content = ((ASN1OctetString) signedData.getEncapContentInfo().getContent()).getOctets();
		ASN1Set certs = signedData.getCertificates();
		certificates = new Certificate[certs == null ? 0 : certs.size()];
		for (int i = 0; i < certificates.length; i++) {
			certificates[i] = new iaik.x509.X509Certificate(certs.getObjectAt(i).getDERObject().getDEREncoded());
		}
		ASN1Set infos = signedData.getSignerInfos();
		for (int i = 0; i < infos.size(); i++) {
			signerInfos.add(new SignerInfo(org.bouncycastle.asn1.cms.SignerInfo.getInstance(infos.getObjectAt(i))));
		}
	}

	public void setCertificates(Certificate[] certificates) {
		this.certificates = certificates;
	}

	public Certificate[] getCertificates() {
		return certificates;
	}

	public void addSignerInfo(SignerInfo signerInfo) {
		signerInfos.add(signerInfo);
	}

	public SignerInfo[] getSignerInfos() {
		return signerInfos.toArray(new SignerInfo[0]);
	}

	/** the content is encoded in one piece, so the block size has no effect */
	public void setBlockSize(int blockSize) {
	}

	/**
	 * The content is held in memory, so verify works whether or not this stream is read; IAIK
	 * digests the content as the stream is read and needs it read to the end first.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	/** verifies the signer with the given index and returns its certificate */
	public iaik.x509.X509Certificate verify(int index) throws GeneralSecurityException, IOException {
		SignerInfo signerInfo = signerInfos.get(index);
		IssuerAndSerialNumber signer = IssuerAndSerialNumber.getInstance(
				signerInfo.toASN1Object(content).getSID().getId());
		for (Certificate certificate : certificates) {
			iaik.x509.X509Certificate candidate = new iaik.x509.X509Certificate(certificate.getEncoded());
			if (candidate.getSerialNumber().equals(signer.getSerialNumber().getValue())
					&& candidate.getIssuerX500Principal().equals(new javax.security.auth.x500.X500Principal(
							signer.getName().getDEREncoded()))) {
				signerInfo.verify(candidate.getPublicKey(), content);
				return candidate;
			}
		}
		throw new SignatureException("signer certificate not found");
	}

	ContentInfo toASN1Object() throws GeneralSecurityException, IOException {
		Set<DEREncodable> digestAlgorithms = new LinkedHashSet<>();
		ASN1EncodableVector infos = new ASN1EncodableVector();
		for (SignerInfo signerInfo : signerInfos) {
			org.bouncycastle.asn1.cms.SignerInfo encoded = signerInfo.toASN1Object(content);
			digestAlgorithms.add(encoded.getDigestAlgorithm());
			infos.add(encoded);
		}
		ASN1EncodableVector algorithms = new ASN1EncodableVector();
		digestAlgorithms.forEach(algorithms::add);
		ASN1EncodableVector certs = new ASN1EncodableVector();
		for (Certificate certificate : certificates) {
			certs.add(ASN1Object.fromByteArray(certificate.getEncoded()));
		}
		SignedData signedData = new SignedData(new DERSet(algorithms),
				new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(content)),
				new DERSet(certs), null, new DERSet(infos));
		return new ContentInfo(CMSObjectIdentifiers.signedData, signedData);
	}
}
