/* Stand-in for IAIK's Attribute: a CMS attribute, its type and its values. */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERSet;

public class Attribute {

	private final org.bouncycastle.asn1.cms.Attribute attribute;

	public Attribute(AttributeValue value) {
		attribute = new org.bouncycastle.asn1.cms.Attribute(value.getAttributeType().toASN1Object(),
				new DERSet(value.toASN1Object()));
	}

	public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
		this.attribute = attribute;
	}

	public ObjectID getType() {
		String id = attribute.getAttrType().getId();
		return new ObjectID(id, id);
	}

	public DEREncodable[] getValue() {
		DEREncodable[] values = new DEREncodable[attribute.getAttrValues().size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = attribute.getAttrValues().getObjectAt(i);
		}
		return values;
	}

	public org.bouncycastle.asn1.cms.Attribute toASN1Object() {
		return attribute;
	}
}
