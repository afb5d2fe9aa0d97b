/* Stand-in for the IAIK PKCS#11 wrapper's TokenInfo, handing on to org.xipki's TokenInfo. */
package iaik.pkcs.pkcs11;

public class TokenInfo {

	private final org.xipki.pkcs11.wrapper.TokenInfo info;

	TokenInfo(org.xipki.pkcs11.wrapper.TokenInfo info) {
		this.info = info;
	}

	public boolean isLoginRequired() {
		return info.isLoginRequired();
	}

	public String toString() {
		return info.toString();
	}
}
