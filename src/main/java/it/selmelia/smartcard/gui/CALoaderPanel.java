/*
 * Shows a white, non-resizable dialog with a waiting image above a CA-loading image, centred by
 * PanelUtils and made visible inside the constructor; the caller keeps the instance only to close
 * it later with disposeDialog.
 */
package it.selmelia.smartcard.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class CALoaderPanel 
{
	private JDialog dialog;
	
	public CALoaderPanel(JFrame owner)
	{
		final JPanel content = new JPanel(new GridBagLayout());
		final GridBagConstraints c      = new GridBagConstraints();
		content.setBackground(Color.white);
		// The eight filler calls on row 0 use column indexes 0 to 7, matching the eight columns
		// the wait image spans with gridwidth 8; the second image then spans columns 1 to 6.
		PanelUtils.addVoidLabel(content, c, 0, 0, 1);
		PanelUtils.addVoidLabel(content, c, 1, 0, 1);
		PanelUtils.addVoidLabel(content, c, 2, 0, 1);
		PanelUtils.addVoidLabel(content, c, 3, 0, 1);
		PanelUtils.addVoidLabel(content, c, 4, 0, 1);
		PanelUtils.addVoidLabel(content, c, 5, 0, 1);
		PanelUtils.addVoidLabel(content, c, 6, 0, 1);
	    PanelUtils.addVoidLabel(content, c, 7, 0, 1);
			
		final JLabel waitImageLabel = new JLabel(new ImageIcon(PanelUtils.CLESSIDRA_PATH));
		waitImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		c.gridwidth = 8;
		c.gridx     = 0;
		c.gridy     = 1;
		c.anchor    = GridBagConstraints.EAST;		
		content.add(waitImageLabel, c);
		
		final JLabel descLabel2 = new JLabel(new ImageIcon(PanelUtils.LOAD_CA_PATH));
		descLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 6;
		c.gridx     = 1;
		c.gridy     = 2;
		c.anchor    = GridBagConstraints.EAST;		
		content.add(descLabel2, c);
		
		PanelUtils.addVoidLabel(content, c, 0, 3, 8);
		
		dialog = new JDialog(owner);
		
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setTitle("CRS Manager");
		dialog.setContentPane(content);
		dialog.setResizable(false);				
		dialog.pack();
		// center returns a Component, so the result is cast back and the field holds whatever
		// center returned.
		dialog = (JDialog)PanelUtils.center(dialog);
		// Because the dialog is shown here, it appears as soon as the object is built; closing it
		// by hand or through disposeDialog both dispose it, given DISPOSE_ON_CLOSE.
		dialog.setVisible(true);
	}
	
	public void disposeDialog()
	{
		dialog.dispose();
	}
}
