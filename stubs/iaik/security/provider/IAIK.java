/* Stand-in for the IAIK JCE provider: offers the algorithms of the BouncyCastle provider. */
package iaik.security.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class IAIK extends Provider {

	public IAIK() {
		super("IAIK", "1.0", "JCE provider handing on to BouncyCastle");
		putAll(new BouncyCastleProvider());
	}
}
