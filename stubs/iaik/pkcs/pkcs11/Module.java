/*
 * Stand-in for the IAIK PKCS#11 wrapper's Module: one instance per library path, handing on to
 * org.xipki's PKCS11Module. initialize may be called by several users of the same library.
 */
package iaik.pkcs.pkcs11;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xipki.pkcs11.wrapper.PKCS11Constants;
import org.xipki.pkcs11.wrapper.PKCS11Exception;
import org.xipki.pkcs11.wrapper.PKCS11Module;
import org.xipki.pkcs11.wrapper.TokenException;

public class Module {

	public interface SlotRequirement {
		boolean ALL_SLOTS = false;
		boolean TOKEN_PRESENT = true;
	}

	private static final Map<String, Module> modules = new HashMap<>();

	private final PKCS11Module module;
	private boolean initialized;

	private Module(PKCS11Module module) {
		this.module = module;
	}

	public static synchronized Module getInstance(String libraryPath) throws IOException {
		Module module = modules.get(libraryPath);
		if (module == null) {
			module = new Module(PKCS11Module.getInstance(libraryPath));
			modules.put(libraryPath, module);
		}
		return module;
	}

	/**
	 * A repeat call returns at once, args is ignored, and CKR_CRYPTOKI_ALREADY_INITIALIZED from
	 * the library counts as success; IAIK's Module reports that error instead.
	 */
	public synchronized void initialize(DefaultInitializeArgs args) throws TokenException {
		if (initialized) {
			return;
		}
		try {
			module.initialize();
		} catch (PKCS11Exception e) {
			if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
				throw e;
			}
		}
		initialized = true;
	}

	public Info getInfo() throws TokenException {
		return new Info(module.getInfo());
	}

	public Slot[] getSlotList(boolean tokenPresent) throws TokenException {
		org.xipki.pkcs11.wrapper.Slot[] found = module.getSlotList(tokenPresent);
		Slot[] slots = new Slot[found.length];
		for (int i = 0; i < found.length; i++) {
			slots[i] = new Slot(found[i]);
		}
		return slots;
	}
}
