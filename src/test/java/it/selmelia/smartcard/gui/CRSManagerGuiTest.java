/*
 * Starts the application through its main method and checks the main window: it polls the AWT
 * frames until a showing one has the expected title, then checks the tab count and the menu
 * labels.
 */
package it.selmelia.smartcard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import it.selmelia.smartcard.TestSettings;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CRSManagerGuiTest {

	@Test
	public void startOpensMainWindowWithFiveTabsAndMenus() throws Exception {
		TestSettings.install();
		CRSManagerGui.main(new String[0]);
		JFrame frame = null;
		// Polls up to 100 times at 100 ms, so the window has about ten seconds to appear before
		// the assertion fails.
		for (int i = 0; i < 100 && frame == null; i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && "CRS Manager".equals(f.getTitle())) {
					frame = (JFrame) f;
				}
			}
		}
		assertNotNull("main window shown", frame);
		// Waits for the events already queued on the Swing thread, so the tabs are in place before
		// they are counted.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(5, TabbedPane.getInstance().getTabbedPane().getTabCount());
		JMenuBar menuBar = frame.getJMenuBar();
		assertEquals("File", menuBar.getMenu(0).getText());
		assertEquals("Modifica", menuBar.getMenu(1).getText());
		assertEquals("?", menuBar.getMenu(2).getText());
	}
}
