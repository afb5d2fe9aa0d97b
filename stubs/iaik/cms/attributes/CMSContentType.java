/* Stand-in for IAIK CMS's CMSContentType attribute: the content type of the signed content. */
package iaik.cms.attributes;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;

import org.bouncycastle.asn1.DEREncodable;

public class CMSContentType extends AttributeValue {

	private final ObjectID contentType;

	public CMSContentType(ObjectID contentType) {
		this.contentType = contentType;
	}

	public ObjectID getAttributeType() {
		return ObjectID.contentType;
	}

	public DEREncodable toASN1Object() {
		return contentType.toASN1Object();
	}
}
