/*
 * Exercises the sign, folder-sign and verify tabs through their singleton panels: it sets private
 * fields by reflection, clicks their buttons and reads the result labels. Each test calls
 * TabbedPane.getInstance() before fetching a panel. The signing tests install settings with CAdES
 * on and expect .p7m outputs next to the inputs in a temporary folder. The verify tests build
 * nested envelopes with the VerifySignTest helpers, where the outer signer wraps the whole inner
 * envelope.
 */
package it.selmelia.smartcard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.selmelia.smartcard.TestSettings;
import it.selmelia.smartcard.sign.pkimw.VerifySignTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The sign, sign-folder and verify tabs, with the software token as the card. */
public class SignPanelsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads a private field declared on the panel's own class.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** types the PIN, presses the tab's button and returns its two result lines */
	private static String sign(Object panel, String pin) throws Exception {
		((JPasswordField) field(panel, "pinField")).setText(pin);
		((JButton) field(panel, "signButton")).doClick();
		// Joins the two result lines with " | " so one assertion can check both.
		return ((JLabel) field(panel, "labelOKKOtextLine1")).getText() + " | "
				+ ((JLabel) field(panel, "labelOKKOtextLine2")).getText();
	}

	private File document(String name) throws Exception {
		File file = folder.newFile(name);
		// Each file's content is its own name, so each document differs from the others.
		Files.write(file.toPath(), name.getBytes());
		return file;
	}

	@Test
	public void signTabChecksThePinThenSigns() throws Exception {
		TestSettings.install("sign.cades", "true");
		TabbedPane.getInstance();
		SignPanel panel = SignPanel.getInstance();
		File doc = document("doc.txt");
		panel.setFilenameEnablePIN(doc.getAbsolutePath());
		// The checks go from format errors to a wrong PIN to the right one; the format messages
		// are matched by prefix because line two follows them.
		assertTrue(sign(panel, "1234").startsWith("Il PIN deve avere una lunghezza da 5 ad 8 caratteri."));
		assertTrue(sign(panel, "12a45").startsWith("Per il PIN sono ammessi solo valori numerici."));
		assertEquals("Errore durante la firma del documento | Dettaglio: PIN errato", sign(panel, "99999999"));
		assertTrue(sign(panel, "12345678").startsWith("Il file e' stato firmato e salvato in:"));
		// The signed output path is the input path with .p7m appended.
		assertTrue(new File(doc.getAbsolutePath() + ".p7m").exists());
	}

	/** a failed signer among several keeps the arrows that lead to the others */
	@Test
	public void verifyTabShowsEverySigner() throws Exception {
		TabbedPane.getInstance();
		VerifySignPanel panel = VerifySignPanel.getInstance();
		// The inner envelope from revoked.p12 has no certificate, so its signer cannot be
		// verified; the outer signature from untrusted.p12 wraps it, which gives two signers.
		byte[] inner = VerifySignTest.sign("revoked.p12", "documento".getBytes(), false);
		File signed = folder.newFile("due.p7m");
		Files.write(signed.toPath(), VerifySignTest.sign("untrusted.p12", inner, true));
		panel.setFilename(signed.getAbsolutePath());
		panel.doVerifySign();
		((JButton) field(panel, "btnNextSigner")).doClick();
		// The second signer shown is the one that fails, so its detail line reports the failure.
		assertEquals("Dettaglio: Firma non verificata.", ((JLabel) field(panel, "labelOKKOtextLine2")).getText());
		JButton previous = (JButton) field(panel, "btnPrvSigner");
		// After a failed signer the back arrow must stay visible and enabled, and clicking it
		// returns to the first of the two.
		assertTrue(previous.isVisible() && previous.isEnabled());
		previous.doClick();
		assertEquals("1 di 2", ((JLabel) field(panel, "labelNumeroFirmatari")).getText());
	}

	/** the next signer, with no name in its certificate, does not show the name of the one before */
	@Test
	public void verifyTabClearsThePreviousSigner() throws Exception {
		TabbedPane.getInstance();
		VerifySignPanel panel = VerifySignPanel.getInstance();
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The DN has only an organisation attribute, so the certificate gives a signer with no
		// name.
		X509Certificate unnamed = VerifySignTest.certificate("O=Senza Nome", keys).generate(keys.getPrivate(), "BC");
		byte[] inner = VerifySignTest.sign(keys.getPrivate(), unnamed, "documento".getBytes(), true);
		File signed = folder.newFile("senzanome.p7m");
		Files.write(signed.toPath(), VerifySignTest.sign("untrusted.p12", inner, true));
		panel.setFilename(signed.getAbsolutePath());
		panel.doVerifySign();
		assertTrue(((JLabel) field(panel, "labelOKKOtextLine5")).isVisible());
		((JButton) field(panel, "btnNextSigner")).doClick();
		assertEquals("2 di 2", ((JLabel) field(panel, "labelNumeroFirmatari")).getText());
		// Line two must stay hidden for this signer instead of keeping the text of the one before.
		assertFalse(((JLabel) field(panel, "labelOKKOtextLine2")).isVisible());
	}

	@Test
	public void signFolderTabSignsEveryFile() throws Exception {
		TestSettings.install("sign.cades", "true");
		TabbedPane.getInstance();
		SignFolderPanel panel = SignFolderPanel.getInstance();
		File a = document("a.txt");
		File b = document("b.txt");
		// The temporary folder holds a.txt and b.txt; the whole folder is passed as the target.
		panel.setFilenameEnablePIN(folder.getRoot().getAbsolutePath());
		// A wrong PIN goes first, so the success that follows must also clear the failure icon.
		sign(panel, "99999999");
		assertTrue(sign(panel, "12345678").startsWith("Il file sono stati firmati e salvati in:"));
		assertFalse(((JLabel) field(panel, "labelKOimg")).isVisible());
		assertTrue(new File(a.getAbsolutePath() + ".p7m").exists());
		assertTrue(new File(b.getAbsolutePath() + ".p7m").exists());
	}
}
