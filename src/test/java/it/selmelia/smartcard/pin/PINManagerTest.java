/*
 * Tests change_unblock on the software token. With true, the first argument is the current PIN;
 * with false, it is the security-officer PIN used to unblock. The finally blocks set the original
 * PIN again, so a failing assertion does not leave a changed PIN for later tests.
 */
package it.selmelia.smartcard.pin;

import static org.junit.Assert.assertEquals;

import it.selmelia.smartcard.TestSettings;

import org.junit.Test;

/** Changes and unblocks the PIN of the software token; each test leaves the PIN as it found it. */
public class PINManagerTest {

	private static final String PIN = "12345678";
	private static final String SO_PIN = "87654321";

	@Test
	public void changePinThenOldPinIsRefused() throws Throwable {
		TestSettings.install();
		PINManager manager = new PINManager();
		try {
			PINCommandResponse changed = manager.change_unblock(PIN, "11223344", true);
			// The response message is passed as the assertion text, so a failure shows the reason
			// the token gave.
			assertEquals(changed.getMessage(), 0, changed.getRetCode());
			PINCommandResponse refused = manager.change_unblock(PIN, "55667788", true);
			assertEquals(-1, refused.getRetCode());
			assertEquals("PIN errato", refused.getMessage());
		} finally {
			assertEquals(0, manager.change_unblock("11223344", PIN, true).getRetCode());
		}
	}

	@Test
	public void unblockSetsNewPinWithTheSecurityOfficerPin() throws Throwable {
		TestSettings.install();
		PINManager manager = new PINManager();
		try {
			assertEquals(0, manager.change_unblock(SO_PIN, "44332211", false).getRetCode());
			assertEquals(0, manager.change_unblock("44332211", "44332211", true).getRetCode());
		} finally {
			manager.change_unblock(SO_PIN, PIN, false);
		}
		// A wrong security-officer PIN gets the same -1 code and message as a wrong user PIN.
		PINCommandResponse wrongPuk = manager.change_unblock("11111111", PIN, false);
		assertEquals(-1, wrongPuk.getRetCode());
		assertEquals("PIN errato", wrongPuk.getMessage());
	}
}
