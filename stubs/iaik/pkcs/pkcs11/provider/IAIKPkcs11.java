/*
 * Stand-in for the IAIK PKCS#11 JCE provider: a provider bound to one slot of one PKCS#11 library
 * (PKCS11_NATIVE_MODULE, SLOT_ID), with the key store type PKCS11KeyStore and the signature
 * RawRSA/PKCS1, working through the wrapper stand-in over org.xipki. Each instance has its own name,
 * which the key store reads from the stream it is loaded from.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.Module;

import java.io.IOException;
import java.security.Provider;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.xipki.pkcs11.wrapper.TokenException;

public class IAIKPkcs11 extends Provider {

	private static final AtomicInteger instances = new AtomicInteger();

	private final TokenManager tokenManager;

	public IAIKPkcs11(Properties properties) throws IOException, TokenException {
		super("IAIKPKCS11_" + instances.incrementAndGet(), "1.0", "PKCS#11 provider");
		tokenManager = new TokenManager(this, getModule(properties), Long.parseLong(properties.getProperty("SLOT_ID")));
		put("KeyStore.PKCS11KeyStore", PKCS11KeyStore.class.getName());
		put("Signature.RawRSA/PKCS1", RawRSAPKCS1Signature.class.getName());
	}

	public static Module getModule(Properties properties) throws IOException, TokenException {
		Module module = Module.getInstance(properties.getProperty("PKCS11_NATIVE_MODULE"));
		module.initialize(null);
		return module;
	}

	public void setUserPIN(char[] pin) {
		tokenManager.setUserPIN(pin);
	}

	public TokenManager getTokenManager() {
		return tokenManager;
	}
}
