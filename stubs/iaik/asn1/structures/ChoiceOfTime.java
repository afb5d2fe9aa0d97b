/* Stand-in for IAIK's ChoiceOfTime: a UTCTime or GeneralizedTime value. */
package iaik.asn1.structures;

import java.util.Date;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.x509.Time;

public class ChoiceOfTime {

	private final Date date;

	public ChoiceOfTime(DEREncodable time) {
		date = Time.getInstance(time).getDate();
	}

	public Date getDate() {
		return date;
	}
}
