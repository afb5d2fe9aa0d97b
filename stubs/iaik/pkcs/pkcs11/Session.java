/*
 * Stand-in for the IAIK PKCS#11 wrapper's Session, handing on to org.xipki's Session. Objects are
 * searched with a template object and come back as objects of the template's type.
 */
package iaik.pkcs.pkcs11;

import org.xipki.pkcs11.wrapper.PKCS11Constants;
import org.xipki.pkcs11.wrapper.TokenException;

public class Session {

	public interface UserType {
		long SO = PKCS11Constants.CKU_SO;
		long USER = PKCS11Constants.CKU_USER;
	}

	private final org.xipki.pkcs11.wrapper.Session session;
	private iaik.pkcs.pkcs11.objects.Object searchTemplate;
	private Mechanism signMechanism;
	private iaik.pkcs.pkcs11.objects.Object signKey;

	Session(org.xipki.pkcs11.wrapper.Session session) {
		this.session = session;
	}

	public void login(long userType, char[] pin) throws TokenException {
		session.login(userType, pin);
	}

	public void logout() throws TokenException {
		session.logout();
	}

	public void closeSession() throws TokenException {
		session.closeSession();
	}

	public void setPIN(char[] oldPin, char[] newPin) throws TokenException {
		session.setPIN(oldPin, newPin);
	}

	public void initPIN(char[] pin) throws TokenException {
		session.initPIN(pin);
	}

	public void findObjectsInit(iaik.pkcs.pkcs11.objects.Object template) throws TokenException {
		session.findObjectsInit(template.toAttributeVector());
		searchTemplate = template;
	}

	public iaik.pkcs.pkcs11.objects.Object[] findObjects(int maxObjects) throws TokenException {
		long[] handles = session.findObjects(maxObjects);
		iaik.pkcs.pkcs11.objects.Object[] found = new iaik.pkcs.pkcs11.objects.Object[handles.length];
		for (int i = 0; i < handles.length; i++) {
			found[i] = searchTemplate.read(session, handles[i]);
		}
		return found;
	}

	public void findObjectsFinal() throws TokenException {
		session.findObjectsFinal();
	}

	/**
	 * Nothing reaches the token here, whereas IAIK's signInit calls C_SignInit at once; in this
	 * stub a bad key or mechanism shows up only when sign runs.
	 */
	public void signInit(Mechanism mechanism, iaik.pkcs.pkcs11.objects.Object key) {
		signMechanism = mechanism;
		signKey = key;
	}

	public byte[] sign(byte[] data) throws TokenException {
		return session.signSingle(new org.xipki.pkcs11.wrapper.Mechanism(signMechanism.getMechanismCode()),
				signKey.getObjectHandle(), data);
	}
}
