/* Stand-in for IAIK's DistributionPoint: a CRL distribution point and the URIs of its full name. */
package iaik.asn1.structures;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class DistributionPoint {

	private final String[] uris;

	public DistributionPoint(org.bouncycastle.asn1.x509.DistributionPoint point) {
		List<String> found = new ArrayList<>();
		DistributionPointName name = point.getDistributionPoint();
		if (name != null && name.getType() == DistributionPointName.FULL_NAME) {
			for (GeneralName generalName : GeneralNames.getInstance(name.getName()).getNames()) {
				if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier) {
					found.add(((DERString) generalName.getName()).getString());
				}
			}
		}
		uris = found.toArray(new String[0]);
	}

	public boolean containsUriDpName() {
		return uris.length > 0;
	}

	public String[] getDistributionPointNameURIs() {
		return uris;
	}

	public InputStream loadCrlStream() throws IOException {
		return new URL(uris[0]).openStream();
	}
}
