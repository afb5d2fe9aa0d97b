/*
 * Stand-in for IAIK's AlgorithmID: an algorithm identifier and the name the JCA knows it by.
 * Identifiers read from a structure come back as the constant with the same object identifier.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmID implements Cloneable {

	public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA256", "SHA-256");
	public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "rsaEncryption", "RSA");

	private final ObjectID algorithm;
	private final String implementationName;

	private AlgorithmID(String id, String name, String implementationName) {
		this.algorithm = new ObjectID(id, name);
		this.implementationName = implementationName;
	}

	public static AlgorithmID getInstance(AlgorithmIdentifier identifier) {
		String id = identifier.getObjectId().getId();
		for (AlgorithmID known : new AlgorithmID[] { sha256, rsaEncryption }) {
			if (known.algorithm.getID().equals(id)) {
				return known;
			}
		}
		return new AlgorithmID(id, id, id);
	}

	public ObjectID getAlgorithm() {
		return algorithm;
	}

	public String getImplementationName() {
		return implementationName;
	}

	public AlgorithmIdentifier toASN1Object() {
		return new AlgorithmIdentifier(algorithm.toASN1Object(), DERNull.INSTANCE);
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
