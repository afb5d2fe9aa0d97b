/* Stand-in for IAIK CMS's SigningTime attribute: the time the object was made, as a UTCTime. */
package iaik.cms.attributes;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;

import java.util.Date;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERUTCTime;

public class SigningTime extends AttributeValue {

	private final Date date = new Date();

	public ObjectID getAttributeType() {
		return ObjectID.signingTime;
	}

	public DEREncodable toASN1Object() {
		return new DERUTCTime(date);
	}
}
