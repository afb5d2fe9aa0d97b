/*
 * Drives the change-PIN and unblock-PIN tabs of the shared tabbed pane. The test fills the panels'
 * static password fields through reflection, clicks the tab's first button and reads the static
 * result label. The calls in each test run in sequence and change the card's PIN, so their order
 * matters; each test ends with the original PIN back in place.
 */
package it.selmelia.smartcard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.selmelia.smartcard.TestSettings;
import it.selmelia.smartcard.pin.apdu.APDUCommand;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The change-PIN and unblock-PIN tabs against the simulated card (PIN 12345678, PUK 87654321). */
public class PinPanelsTest {

	@BeforeClass
	public static void settings() throws Exception {
		TestSettings.install();
	}

	/**
	 * Reads a static field, hence the null receiver; both panels keep these widgets in static
	 * fields.
	 */
	private static Object field(Class<?> panel, String name) throws Exception {
		Field field = panel.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Returns the first button among the direct children only; buttons inside nested containers
	 * are not searched.
	 */
	private static JButton button(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton) {
				return (JButton) component;
			}
		}
		throw new AssertionError("no button");
	}

	/** types the values in the tab's three fields, presses its button and returns the result text */
	private static String run(int tab, Class<?> panel, String first, String second, String third) throws Exception {
		// Tab indexes are fixed: 3 is the change-PIN tab and 4 is the unblock tab.
		Container tabPanel = (Container) TabbedPane.getInstance().getTabbedPane().getComponentAt(tab);
		String[] fields = panel == ChangePinPanel.class
				? new String[] { "oldpassField", "newpass1Field", "newpass2Field" }
				: new String[] { "pukField", "newpass1Field", "newpass2Field" };
		((JPasswordField) field(panel, fields[0])).setText(first);
		((JPasswordField) field(panel, fields[1])).setText(second);
		((JPasswordField) field(panel, fields[2])).setText(third);
		button(tabPanel).doClick();
		return ((JLabel) field(panel, "labelOKKOtext")).getText();
	}

	@Test
	public void changePinTab() throws Exception {
		assertEquals("Lunghezza errata del campo 'PIN attuale'.", run(3, ChangePinPanel.class, "123", "55555", "55555"));
		assertEquals("I valori relativi al nuovo PIN non coincidono.", run(3, ChangePinPanel.class, "12345678", "55555", "66666"));
		assertEquals("Il PIN e' stato cambiato", run(3, ChangePinPanel.class, "12345678", "55555", "55555"));
		// The PIN is now 55555, so the original PIN given as the current one is refused.
		assertEquals("PIN errato", run(3, ChangePinPanel.class, "12345678", "66666", "66666"));
		// Restores the original PIN so that later tests and runs find it unchanged.
		assertEquals("Il PIN e' stato cambiato", run(3, ChangePinPanel.class, "55555", "12345678", "12345678"));
	}

	@Test
	public void unblockPinTab() throws Exception {
		assertEquals("PUK errato", run(4, UnblockPinPanel.class, "11111111", "55555", "55555"));
		assertEquals("Il PIN e'stato sbloccato", run(4, UnblockPinPanel.class, "87654321", "12345678", "12345678"));
		// After the unblock, the card check must report OK and the success icon must be visible.
		assertEquals("OK", new APDUCommand().checkCard());
		assertTrue(((JLabel) field(UnblockPinPanel.class, "labelOKimg")).isVisible());
	}
}
