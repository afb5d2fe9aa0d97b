/*
 * Tests three menu dialogs by building each panel directly on a throwaway frame and driving or
 * reading its private widgets through reflection. Each test rewrites the settings file first, so
 * the panels load known values. The import test also writes into the shared private-CA folder and
 * removes its copy afterwards.
 */
package it.selmelia.smartcard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.TestSettings;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Modifica → Preferenze, Modifica → Autorita' attendibili and ? → Informazioni. */
public class MenuDialogsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads a private field declared on the owner's own class; a field inherited from a superclass
	 * would raise NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Depth-first search for a label with exactly this text; a JLabel is itself a Container, so
	 * the second branch also descends into labels.
	 */
	private static boolean showsText(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel && text.equals(((JLabel) component).getText())
					|| component instanceof Container && showsText((Container) component, text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void preferencesShowAndSaveTheSettings() throws Exception {
		TestSettings.install("path.library", "/usr/lib/softhsm/libsofthsm2.so");
		EditConfPanel preferences = new EditConfPanel(new JFrame());
		JTextField library = (JTextField) field(preferences, "pathLibraryTf");
		assertEquals("/usr/lib/softhsm/libsofthsm2.so", library.getText());

		JCheckBox proxy = (JCheckBox) field(preferences, "proxyEnabled");
		// The host field starts disabled and the checkbox click enables it; the saved
		// proxy.enabled value checked below confirms that the click took effect.
		assertFalse(((JTextField) field(preferences, "proxyHostTf")).isEnabled());
		proxy.doClick();
		assertTrue(((JTextField) field(preferences, "proxyHostTf")).isEnabled());

		library.setText("/opt/card/libp11.so");
		((JButton) field(preferences, "closeButton")).doClick();
		// Closing the dialog must write the edited path to the settings that PropertiesUtil reads.
		assertEquals("/opt/card/libp11.so", PropertiesUtil.getProperties().getProperty("path.library"));
		assertEquals("true", PropertiesUtil.getProperties().getProperty("proxy.enabled"));
	}

	@Test
	public void importCACopiesACertificateAndRefusesOtherFiles() throws Exception {
		TestSettings.install();
		ImportCAPanel importPanel = new ImportCAPanel(new JFrame());
		// importCA is private, so the test calls it reflectively; it returns the string OK on
		// success and any other value on failure.
		Method importCA = ImportCAPanel.class.getDeclaredMethod("importCA", String.class);
		importCA.setAccessible(true);

		File certificate = folder.newFile("imported-test.cer");
		// REPLACE_EXISTING is needed because newFile has already created the empty target file.
		Files.copy(new File("../token/ca/ca.pem").toPath(), certificate.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		File copied = new File("../elencoprivato/imported-test.cer");
		try {
			assertEquals("OK", importCA.invoke(importPanel, certificate.getPath()));
			assertTrue(copied.exists());
			// importing the copy itself again leaves it whole
			assertEquals("OK", importCA.invoke(importPanel, copied.getPath()));
			assertEquals(certificate.length(), copied.length());
		} finally {
			// Removes the copy even when an assertion fails, so later runs do not find a leftover
			// certificate in the shared folder.
			copied.delete();
		}
		File notACertificate = folder.newFile("notes.cer");
		Files.write(notACertificate.toPath(), "not a certificate".getBytes());
		// A .cer name with text content shows that the file extension alone is not enough for an
		// import to succeed.
		assertFalse("OK".equals(importCA.invoke(importPanel, notACertificate.getPath())));
	}

	@Test
	public void infoShowsTheProductVersion() throws Exception {
		// The overridden version must appear in a label of the dialog, so the panel takes
		// product.version from the settings.
		TestSettings.install("product.version", "2.3.4");
		InfoPanel info = new InfoPanel(new JFrame());
		assertTrue(showsText(((JDialog) field(info, "dialog")).getContentPane(), "CRS Manager 2.3.4"));
	}
}
