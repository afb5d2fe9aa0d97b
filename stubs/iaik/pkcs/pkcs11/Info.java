/* Stand-in for the IAIK PKCS#11 wrapper's Info: the module information read by org.xipki. */
package iaik.pkcs.pkcs11;

import org.xipki.pkcs11.wrapper.ModuleInfo;

public class Info {

	private final ModuleInfo info;

	Info(ModuleInfo info) {
		this.info = info;
	}

	public String toString() {
		return info.toString();
	}
}
