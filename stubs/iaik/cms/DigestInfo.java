/* Stand-in for IAIK's DigestInfo: the DER DigestInfo of a hash, as PKCS#1 v1.5 signs it. */
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

public class DigestInfo {

	private final org.bouncycastle.asn1.x509.DigestInfo digestInfo;

	public DigestInfo(AlgorithmID digestAlgorithm, byte[] digest) {
		digestInfo = new org.bouncycastle.asn1.x509.DigestInfo(digestAlgorithm.toASN1Object(), digest);
	}

	public byte[] toByteArray() {
		return digestInfo.getDEREncoded();
	}
}
