/* Stand-in for IAIK's AttributeValue: the typed value of a CMS attribute. */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.DEREncodable;

public abstract class AttributeValue {

	public abstract ObjectID getAttributeType();

	public abstract DEREncodable toASN1Object();
}
