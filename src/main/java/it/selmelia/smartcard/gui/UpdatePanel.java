/*
 * Shows a non-modal window announcing an available CRSManager update and naming the Downloads
 * folder under the user's home directory. It then opens the path from Utility.retriveFilePath in a
 * FileViewer. All of this happens in the constructor, which UpdateDialog calls from its own
 * thread. The constructor builds the grid of icon, three text rows and close button, then packs,
 * centres and shows the dialog. It waits about a second and then launches the viewer;
 * disposeDialog, triggered by the button, closes the dialog.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

@SuppressWarnings("serial")
public class UpdatePanel {
	
	/**
	 * Set in the constructor before the dialog is shown, and closed through disposeDialog.
	 */
	private JDialog dialog;
	
	String updateMessage1 = "E' disponibile un aggiornamento di CRSManager ";
	String updateMessage3 = "Chiudere l'applicazione per eseguirne l'installazione.";
	
	private JButton closeButton = new JButton(new ImageIcon(PanelUtils.CHIUDI_PATH));
	
	JPanel content = new JPanel(new GridBagLayout());
	/**
	 * Read during field initialisation, after content exists; restored when the mouse leaves the
	 * close button.
	 */
	Cursor dumpedCursor = content.getCursor();

	public UpdatePanel(JFrame owner){	 
		
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				disposeDialog();
			}
		});
		
		Border whiteline = BorderFactory.createLineBorder(Color.white);
		closeButton.setBackground(Color.white);
		closeButton.setBorder(whiteline);
		closeButton.setForeground(Color.white);
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setOpaque(true);
		
		// Hovering changes the panel's cursor; the button shows it because it sets no cursor of
		// its own.
		closeButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				content.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent evt) {
				content.setCursor(dumpedCursor);
			}
			public void mouseReleased(MouseEvent evt) {}
			public void mousePressed(MouseEvent evt) {}
	      });
			
		GridBagConstraints c = new GridBagConstraints();
		content.setBackground(Color.white);
		
		// One-cell calls on columns 0 to 7 of row 0 give the eight-column grid that the spans of 8
		// and 6 below rely on.
		PanelUtils.addVoidLabel(content, c, 0, 0, 1);
		PanelUtils.addVoidLabel(content, c, 1, 0, 1);
		PanelUtils.addVoidLabel(content, c, 2, 0, 1);
		PanelUtils.addVoidLabel(content, c, 3, 0, 1);
		PanelUtils.addVoidLabel(content, c, 4, 0, 1);
		PanelUtils.addVoidLabel(content, c, 5, 0, 1);
		PanelUtils.addVoidLabel(content, c, 6, 0, 1);
		PanelUtils.addVoidLabel(content, c, 7, 0, 1);
		
		JLabel updateImageLabel = new JLabel(new ImageIcon(PanelUtils.UPDATE_PATH));
		updateImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		c.gridwidth = 8;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		content.add(updateImageLabel, c);

		PanelUtils.addVoidLabel(content, c, 0, 2, 8);

		JLabel descLabel2 = new JLabel(updateMessage1);
		descLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		descLabel2.setFont(new Font("Arial", Font.BOLD,  11));
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 3;
		c.anchor = GridBagConstraints.EAST;
		content.add(descLabel2, c);

		// With a user.home of /home/user on Linux, this reads "in /home/user/Downloads"; the
		// folder is only named, not checked to exist.
		String userhome = System.getProperty("user.home");
		String updateMessage2 = "in " + userhome + File.separator + "Downloads";
		JLabel descLabel3 = new JLabel(updateMessage2);
		descLabel3.setHorizontalAlignment(SwingConstants.LEFT);
		descLabel3.setFont(new Font("Arial", Font.BOLD,  11));
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 4;
		c.anchor = GridBagConstraints.EAST;
		content.add(descLabel3, c);

		PanelUtils.addVoidLabel(content, c, 0, 5, 8);
		
		JLabel descLabel4 = new JLabel(updateMessage3);
		descLabel4.setHorizontalAlignment(SwingConstants.LEFT);
		descLabel4.setFont(new Font("Arial", Font.BOLD,  11));
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 6;
		c.anchor = GridBagConstraints.EAST;
		content.add(descLabel4, c);

		PanelUtils.addVoidLabel(content, c, 0, 7, 8);

		// Only position and span are set, so the button keeps whatever anchor c carries from the
		// preceding call.
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 8;
		content.add(closeButton, c);
		
		PanelUtils.addVoidLabel(content, c, 0, 9, 8);

		// JDialog(owner) is modeless, so setVisible returns at once and the code below runs while
		// the dialog stays open.
		dialog = new JDialog(owner);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setTitle("Update CRS Manager");
		dialog.setContentPane(content);
		dialog.setResizable(false);
		dialog.pack();			
		dialog = (JDialog) PanelUtils.center(dialog);
		dialog.setVisible(true);
		
		// An interrupt ends the one-second pause early and is ignored, so the viewer still opens.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		
		// visualize runs on the constructor's thread, so the constructor returns only after that
		// call does.
		FileViewer fv = new FileViewer();
		fv.visualize(Utility.retriveFilePath());
	}
	
	/**
	 * Called from the close button; the window's own close control disposes the dialog too,
	 * through DISPOSE_ON_CLOSE.
	 */
	public void disposeDialog() {
		dialog.dispose();
	}

}
