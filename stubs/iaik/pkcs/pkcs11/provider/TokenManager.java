/*
 * Stand-in for the IAIK PKCS#11 provider's TokenManager: the session of one provider on its slot,
 * logged in with the user PIN set on the provider.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;

import org.xipki.pkcs11.wrapper.PKCS11Constants;
import org.xipki.pkcs11.wrapper.PKCS11Exception;
import org.xipki.pkcs11.wrapper.TokenException;

public class TokenManager {

	private final IAIKPkcs11 provider;
	private final Module module;
	private final long slotID;
	private char[] userPIN;
	private Session session;

	TokenManager(IAIKPkcs11 provider, Module module, long slotID) {
		this.provider = provider;
		this.module = module;
		this.slotID = slotID;
	}

	public IAIKPkcs11 getProvider() {
		return provider;
	}

	void setUserPIN(char[] pin) {
		userPIN = pin;
	}

	synchronized Session login() throws TokenException {
		if (session == null) {
			for (Slot slot : module.getSlotList(Module.SlotRequirement.TOKEN_PRESENT)) {
				if (slot.getSlotID() == slotID) {
					session = slot.getToken().openSession(Token.SessionType.SERIAL_SESSION,
							Token.SessionReadWriteBehavior.RW_SESSION, null, null);
				}
			}
			if (session == null) {
				throw new PKCS11Exception(PKCS11Constants.CKR_TOKEN_NOT_PRESENT);
			}
		}
		try {
			session.login(Session.UserType.USER, userPIN);
		} catch (PKCS11Exception e) {
			if (e.getErrorCode() != PKCS11Constants.CKR_USER_ALREADY_LOGGED_IN) {
				throw e;
			}
		}
		return session;
	}

	/** finds the first object like the template, or null */
	synchronized iaik.pkcs.pkcs11.objects.Object find(iaik.pkcs.pkcs11.objects.Object template) throws TokenException {
		session.findObjectsInit(template);
		try {
			iaik.pkcs.pkcs11.objects.Object[] found = session.findObjects(1);
			return found.length == 0 ? null : found[0];
		} finally {
			session.findObjectsFinal();
		}
	}

	synchronized byte[] sign(long mechanism, iaik.pkcs.pkcs11.objects.Object key, byte[] data) throws TokenException {
		session.signInit(Mechanism.get(mechanism), key);
		return session.sign(data);
	}
}
