/*
 * Starts the application. main sets the Metal look and feel, then schedules createAndShowGUI on
 * the Swing event thread. createAndShowGUI builds the main frame around the shared tabbed pane and
 * menu singletons, with filler panels on the borders, then centres and shows it. Only after that
 * does it run the start-up work: a Windows first-launch check, CA loading, and the diagnostic,
 * CA-update and program-update checks, each of which opens its dialog on its own daemon thread
 * when it finds something.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.Diagnostic;
import it.selmelia.smartcard.OSValidator;
import it.selmelia.smartcard.Update;
import it.selmelia.smartcard.UpdateCA;
import it.selmelia.smartcard.sign.pkimw.trustedca.LoadCACert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CRSManagerGui {
	private void createAndShowGUI() throws Exception {
		//Create and set up the window.
		JFrame frame = new JFrame("CRS Manager");
		frame.getContentPane().setBackground(PanelUtils.getMyBackground());
		// Closing the main window exits the JVM, which also ends the daemon dialog threads started
		// below.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);		
		// icona in alto a sinistra
		final Image frameLogo = Toolkit.getDefaultToolkit().createImage(PanelUtils.FRAME_LOGO_PATH);		
		frame.setIconImage(frameLogo);		
		
		frame.setBackground(PanelUtils.getMyBackground());
		frame.getContentPane().add(TabbedPane.getInstance().getTabbedPane(), BorderLayout.CENTER);		
		final JPanel bottomPanel = new JPanel();
		bottomPanel.setBackground(PanelUtils.getMyBackground());
				
		final HorizontalPanel hp = new HorizontalPanel();
		final JPanel panelNorth = hp.createVoidPanel(1);
		
		frame.getContentPane().add(panelNorth, BorderLayout.NORTH);
		final JPanel panelSouth = hp.createVoidPanel(2);
		frame.getContentPane().add(panelSouth, BorderLayout.SOUTH);
		
		final JPanel westPanel = new JPanel();
		westPanel.setBackground(PanelUtils.getMyBackground());
		frame.getContentPane().add(westPanel, BorderLayout.WEST);		
		
		final JPanel eastPanel = new JPanel();
		eastPanel.setBackground(PanelUtils.getMyBackground());
		frame.getContentPane().add(eastPanel, BorderLayout.EAST);
		
//	menus		
		final JMenuBar menuBar = Menu.getInstance(frame).getMenu();		
		frame.setJMenuBar(menuBar);
			
		frame.pack();	
		
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();						
				
		// The size is the screen divided by 1.75 and rounded; for example, 1920×1080 gives
		// 1097×617. It is set after pack, which would otherwise replace it by the preferred size.
		final double dWidth = screenSize.width / 1.75;
		final double dHeight = screenSize.height / 1.75;		
		
		frame.setSize((int)Math.round(dWidth), (int)Math.round(dHeight));			
		
		// center returns a Component, so the frame is cast back before it is used again.
		frame = (JFrame)PanelUtils.center(frame);
		frame.setResizable(false);				
		
		frame.setVisible(true);
		
		if(OSValidator.isWindows()) {			
			PanelUtils.checkWindowsFirstLaunch();
		}
		
		// caricamento CA
		new LoadCADialog(frame).start();
		
		// thread del diagnostic
        final String problem = Diagnostic.findProblems();
        // findProblems returns null when there is nothing to report; otherwise its text goes to a
        // DiagnosticDialog, whose run builds the panel on that thread.
        if(problem != null) {
            final DiagnosticDialog dd = new DiagnosticDialog(frame, problem);
            // Daemon threads do not keep the JVM alive once the event thread and other non-daemon
            // threads end.
            dd.setDaemon(true);
            dd.start();            
        }            
        
		// thread per le nuove CA da scaricare
		if(UpdateCA.search()) {
			final UpdateCADialog ud = new UpdateCADialog(frame);
		    ud.setDaemon(true);
		    ud.start();
		}	
		
		// thread aggiornamento
		if(Update.search()) {
			final UpdateDialog ud = new UpdateDialog(frame);
		    ud.setDaemon(true);
		    ud.start();
		}
	}
    
	public static void main(String[] args) {
		
        try {          	
		    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
		// serve per evitare che cambi il font
	    UIManager.put("swing.boldMetal", Boolean.FALSE);
        
		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Any exception from building the frame is printed here rather than propagated
					// out of the event thread.
					try {
						CRSManagerGui crs = new CRSManagerGui();
						crs.createAndShowGUI();	
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
	}
	
	
	class HorizontalPanel {
		protected JPanel createVoidPanel(int rowNumber) throws Exception {
			final JPanel voidPanel = new JPanel();
			voidPanel.setBackground(PanelUtils.getMyBackground());
			voidPanel.setLayout(new GridBagLayout());
			
			final GridBagConstraints c = new GridBagConstraints();		
			
			// The value 1, used for the north border, gets one filler call; any other value, such
			// as the 2 used for the south border, gets a second call that differs only in its
			// second number.
			if(rowNumber == 1) {
				PanelUtils.addVoidLabel(voidPanel, c, 14, 0, 1);
			} else {
				PanelUtils.addVoidLabel(voidPanel, c, 14, 0, 1);			    
				PanelUtils.addVoidLabel(voidPanel, c, 14, 1, 1);
			}
			                       	
			return voidPanel;
		}
	}
}
