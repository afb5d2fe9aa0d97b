/* Stand-in for IAIK's CRLDistributionPoints extension. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.DistributionPoint;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.x509.CRLDistPoint;

/**
 * Not a V3Extension here, unlike IAIK's class.
 */
public class CRLDistributionPoints {

	public static final ObjectID oid = new ObjectID("2.5.29.31", "CRLDistributionPoints");

	private final Vector<DistributionPoint> points = new Vector<>();

	public CRLDistributionPoints(DEREncodable extension) {
		for (org.bouncycastle.asn1.x509.DistributionPoint point : CRLDistPoint.getInstance(extension).getDistributionPoints()) {
			points.add(new DistributionPoint(point));
		}
	}

	public Enumeration<DistributionPoint> getDistributionPoints() {
		return points.elements();
	}
}
