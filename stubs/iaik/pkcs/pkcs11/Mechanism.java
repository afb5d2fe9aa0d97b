/* Stand-in for the IAIK PKCS#11 wrapper's Mechanism: a mechanism code (CKM_*). */
package iaik.pkcs.pkcs11;

public class Mechanism {

	private final long code;

	private Mechanism(long code) {
		this.code = code;
	}

	public static Mechanism get(long code) {
		return new Mechanism(code);
	}

	public long getMechanismCode() {
		return code;
	}
}
