/*
 * Shows a non-modal dialog with a version image, a "CRS Manager" label carrying the
 * product.version property, and a close button. The constructor builds the layout and displays the
 * dialog. The close button goes through actionPerformed to disposeDialog, and hovering it switches
 * the panel cursor to a hand and back to the cursor saved in dumpedCursor.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.PropertiesUtil;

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
import java.awt.event.WindowAdapter;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class InfoPanel extends WindowAdapter implements ActionListener{
	
	/**
	 * Pannello relativo al numero di versione del CRSManager.
	 */
	private JButton closeButton = new JButton(new ImageIcon(PanelUtils.CHIUDI_PATH));
	private JDialog dialog;
	private final JPanel content = new JPanel(new GridBagLayout());
	/**
	 * Saved from content at construction and restored when the pointer leaves the close button.
	 */
	Cursor dumpedCursor=content.getCursor();
		
	public InfoPanel(JFrame owner)
	{
		
		closeButton.addActionListener(this);
		Border whiteline=BorderFactory.createLineBorder(Color.white);
		closeButton.setBackground(Color.white);
		closeButton.setBorder(whiteline);
		closeButton.setForeground(Color.white);
		closeButton.setMargin(new Insets(0,0,0,0));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setOpaque(true);
		closeButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				content.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent evt) {
				content.setCursor(dumpedCursor);
			}
			public void mousePressed(MouseEvent evt) {

			}
			public void mouseReleased(MouseEvent evt) {

			}
		});
		
		GridBagConstraints c = new GridBagConstraints();
	
		content.setBackground(Color.white);
		
		/*
		 * Aggiunge label vuota alla griglia: 0
		 */
		PanelUtils.addVoidLabel(content, c, 0, 0,1);
		PanelUtils.addVoidLabel(content, c, 1, 0,1);
		PanelUtils.addVoidLabel(content, c, 2, 0,1);
		PanelUtils.addVoidLabel(content, c, 3, 0,1);
		PanelUtils.addVoidLabel(content, c, 4, 0,1);
		PanelUtils.addVoidLabel(content, c, 5, 0,1);
		PanelUtils.addVoidLabel(content, c, 6, 0,1);
		PanelUtils.addVoidLabel(content, c, 7, 0,1);
		/***************************************************/
		
		final JLabel pathLabel = new JLabel(new ImageIcon(PanelUtils.INFO_VERSION_PATH));
		// The image spans all eight grid columns starting at column 0, centred.
		c.gridwidth = 8;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		content.add(pathLabel,c);
	
		// Stays "n.d." when reading the properties throws; if they load but lack product.version,
		// getProperty returns null and the label reads "CRS Manager null".
		String currentProdVer = "n.d.";
		try {
			Properties prop = PropertiesUtil.getProperties();
			currentProdVer=prop.getProperty("product.version");
		} catch (Exception e1) {
		}
		final JLabel crsMan = new JLabel("CRS Manager "+currentProdVer);
		crsMan.setFont(new Font("Arial",Font.PLAIN,11));
		crsMan.setHorizontalAlignment(JLabel.CENTER);
		c.gridwidth = 8;
		c.gridx = 0;
		c.gridy = 2;
		// Anchor EAST carries over to the close button too, since c is reused; the text itself is
		// centred within the label.
		c.anchor = GridBagConstraints.EAST;
		content.add(crsMan,c);
	
		/*
		 * Aggiunge label vuota alla griglia: 0
		 */
		PanelUtils.addVoidLabel(content, c, 0, 3, 8);
		PanelUtils.addVoidLabel(content, c, 0, 4, 8);
		/***************************************************/

		c.gridwidth = 6;
		// The close button spans six columns starting at column 1 of row 5.
		c.gridx = 1;
		c.gridy = 5;
		content.add(closeButton,c);
		
		/*
		 * Aggiunge label vuota alla griglia: 0
		 */
		PanelUtils.addVoidLabel(content, c, 0, 6, 8);
		/***************************************************/
		
		dialog=new JDialog(owner);
		// Closing from the title bar disposes the dialog without passing through disposeDialog or
		// its log line.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setTitle("CRS Manager");
		dialog.setContentPane(content);
		dialog.setResizable(false);
		dialog.pack();	
		//Per centrare le window di dialog
		dialog=(JDialog)PanelUtils.center(dialog);
		// Non-modal, so the constructor returns once the dialog is shown.
		dialog.setVisible(true);

		
	}

	public void disposeDialog(){
		dialog.dispose();
		CRSManagerLogger.getLogger().info("dialog dispose"); 
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==closeButton){
			disposeDialog();
		}
	}
	
	
}
