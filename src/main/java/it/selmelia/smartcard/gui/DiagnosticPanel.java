/*
 * Shows a non-modal error dialog for a failure during diagnostics. It holds an error image, a
 * fixed heading line, the caller's detail text and a close button. The constructor builds the
 * GridBag layout, shows the dialog and then attaches a window listener, so both the close button
 * and closing the window reach disposeDialog. A detail text containing "64 bit" marks the error as
 * fatal, and disposeDialog then ends the whole JVM after disposing the dialog.
 */
package it.selmelia.smartcard.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Finestra di dialogo che segnala un errore avvenuto durante la fase di diagnostica.
 */
public class DiagnosticPanel  extends WindowAdapter implements ActionListener {
	
	/**
	 * Dialog contenente il messaggio.
	 */
	private JDialog dialog;
	
	/**
	 * Fixed first line of the message, shown above the caller's detail text; it is read once in
	 * the constructor, so changing it later does not affect a dialog already built.
	 */
	String errMessage="Si e' verificato un errore durante la fase di diagnostica.";
	
	/**
	 * Bottone per chiudere la finestra di errore.
	 */
	private JButton closeButton = new JButton(new ImageIcon(PanelUtils.CHIUDI_PATH));
	
	// indica se, a causa dell'errore, bisogna chiudere il programma
	// (errore relativo a una jvm 64 bit)
	private boolean javaErrorMustClose=false;
	
	/**
	 * Costruttore.
	 * 
	 * @param owner frame chiamante.
	 * @param errDett dettaglio dell'errore avvenuto.
	 */
	public DiagnosticPanel(JFrame owner,String errDett){
		super();
		// Case-sensitive substring test: "JVM a 64 bit" sets the flag, "64-bit" or "64 BIT" does
		// not. errDett must not be null, since indexOf is called on it.
		if(errDett.indexOf("64 bit")!=-1){
			javaErrorMustClose=true;
		}
		JPanel content  = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		content.setBackground(Color.white);	
		// These calls pass row 0 and columns 0 to 7 with a width of 1 each, matching the gridwidth
		// of 8 used by the full-width rows below.
		PanelUtils.addVoidLabel(content, c, 0, 0,1);
		PanelUtils.addVoidLabel(content, c, 1, 0,1);
		PanelUtils.addVoidLabel(content, c, 2, 0,1);
		PanelUtils.addVoidLabel(content, c, 3, 0,1);
		PanelUtils.addVoidLabel(content, c, 4, 0,1);
		PanelUtils.addVoidLabel(content, c, 5, 0,1);
		PanelUtils.addVoidLabel(content, c, 6, 0,1);
		PanelUtils.addVoidLabel(content, c, 7, 0,1);
		
		// The panel itself is the listener; actionPerformed checks the event source, so only this
		// button leads to disposeDialog.
		closeButton.addActionListener(this);
		Border whiteline = BorderFactory.createLineBorder(Color.white);
		closeButton.setBackground(Color.white);
		closeButton.setBorder(whiteline);
		closeButton.setForeground(Color.white);
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setOpaque(true);
		
		JLabel errImageLabel = new JLabel( new ImageIcon(PanelUtils.ERRORE_PATH));
		errImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The same constraints object c is reused for every add, so each component resets
		// gridwidth, gridx and gridy, while anchor EAST carries over to later components.
		c.gridwidth = 8;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		content.add(errImageLabel, c );
		PanelUtils.addVoidLabel(content, c, 0, 2,8);
		
		JLabel messageLabel = new JLabel(errMessage);
		messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
		messageLabel.setFont(new Font("Arial", Font.BOLD, 11));
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 3;
		c.anchor = GridBagConstraints.EAST;
		content.add(messageLabel, c);
		
		JLabel detailLabel = new JLabel(errDett);
		detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel.setFont(new Font("Arial", Font.BOLD, 11));
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 4;
		c.anchor = GridBagConstraints.EAST;
		content.add(detailLabel, c);
		PanelUtils.addVoidLabel(content, c, 0, 5,8);
		
		c.gridwidth = 8;
		c.gridx = 1;
		c.gridy = 6;
		content.add(closeButton, c );
		PanelUtils.addVoidLabel(content, c, 0, 7,8);
		
		// JDialog(owner) is non-modal, so setVisible returns at once and the constructor finishes
		// while the dialog stays open.
		dialog = new JDialog(owner);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setTitle("CRS Manager");
		dialog.setContentPane(content);
		dialog.setResizable(false);
		dialog.pack();
		// The window returned by PanelUtils.center is cast back and kept, so later dispose calls
		// act on that object.
		dialog=(JDialog)PanelUtils.center(dialog);
		dialog.setVisible(true);
		
		// DISPOSE_ON_CLOSE disposes the dialog when it is closed from the title bar; windowClosed
		// then runs disposeDialog, so the "64 bit" exit check also applies on that path.
		dialog.addWindowListener(new WindowListener(){

			public void windowActivated(WindowEvent arg0) {
			}

			public void windowClosed(WindowEvent arg0) {
				disposeDialog();
			}

			public void windowClosing(WindowEvent arg0) {
			}

			public void windowDeactivated(WindowEvent arg0) {
			}

			public void windowDeiconified(WindowEvent arg0) {
			}

			public void windowIconified(WindowEvent arg0) {
			}

			public void windowOpened(WindowEvent arg0) {
			}
		
		});
		
	}
	
	public void disposeDialog(){
		dialog.dispose();
		// Only a detail text containing "64 bit" sets this flag; the exit status passed is 0.
		if(javaErrorMustClose){
			System.exit(0);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==closeButton){
			disposeDialog();
		}
	}

}
