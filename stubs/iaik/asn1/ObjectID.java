/* Stand-in for IAIK's ObjectID: an object identifier with a name. */
package iaik.asn1;

import org.bouncycastle.asn1.DERObjectIdentifier;

public class ObjectID {

	public static final ObjectID cms_data = new ObjectID("1.2.840.113549.1.7.1", "Data");
	public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3", "ContentType");
	public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5", "SigningTime");

	private final String id;
	private final String name;

	public ObjectID(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getID() {
		return id;
	}

	public String getNameAndID() {
		return name + " (" + id + ")";
	}

	public DERObjectIdentifier toASN1Object() {
		return new DERObjectIdentifier(id);
	}

	public boolean equals(Object other) {
		return other instanceof ObjectID && ((ObjectID) other).id.equals(id);
	}

	public int hashCode() {
		return id.hashCode();
	}
}
