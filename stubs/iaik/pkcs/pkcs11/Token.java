/* Stand-in for the IAIK PKCS#11 wrapper's Token, handing on to org.xipki's Token. */
package iaik.pkcs.pkcs11;

import org.xipki.pkcs11.wrapper.TokenException;

/**
 * In this stub openSession ignores serialSession, application and notify, whereas IAIK's wrapper
 * passes them on to the module.
 */
public class Token {

	public interface SessionType {
		boolean SERIAL_SESSION = true;
	}

	public interface SessionReadWriteBehavior {
		boolean RO_SESSION = false;
		boolean RW_SESSION = true;
	}

	private final org.xipki.pkcs11.wrapper.Token token;

	Token(org.xipki.pkcs11.wrapper.Token token) {
		this.token = token;
	}

	public TokenInfo getTokenInfo() throws TokenException {
		return new TokenInfo(token.getTokenInfo());
	}

	public Session openSession(boolean serialSession, boolean rwSession, Object application,
			Object notify) throws TokenException {
		return new Session(token.openSession(rwSession));
	}
}
