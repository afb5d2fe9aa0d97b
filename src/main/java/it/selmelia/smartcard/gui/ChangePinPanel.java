/*
 * Builds the change-PIN form: current PIN, new PIN, its confirmation, an execute button and a
 * result row, with the change sent to the card through APDUCommand. The fields and result labels
 * are static, so every instance and the static cleanAndSetFocus share one set of widgets. Enter or
 * Tab in a field checks its characters with CharController and moves focus on. Enter or Tab in the
 * confirmation field, or the button, runs changePin. changePin checks lengths and matching before
 * any card call, shows OK or KO with the card's message, and always clears all three fields
 * afterwards.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CharController;
import it.selmelia.smartcard.pin.apdu.APDUCommand;
import it.selmelia.smartcard.pin.apdu.APDUCommandResponse;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Registered as the KeyListener on the three fields and on the button, but only keyPressed does
 * any work.
 */
public class ChangePinPanel implements KeyListener {	
	private static final JLabel                labelOKimg        = new JLabel(new ImageIcon(PanelUtils.ICONA_VERDE_PIN_PUK_PATH));
	private static final JLabel                labelKOimg        = new JLabel(new ImageIcon(PanelUtils.ICONA_ROSSA_PIN_PUK_PATH));
	private static final JLabel                bottomLogoLabel   = new JLabel(new ImageIcon(PanelUtils.LOGO_PATH)); 
	private static final JLabel                labelOKKOtext     = new JLabel();
	
	// campi input per PIN
	private static final JPasswordField        oldpassField      = new JPasswordField(8);
	private static final JPasswordField        newpass1Field     = new JPasswordField(8);
	private static final JPasswordField        newpass2Field     = new JPasswordField(8);
			
	final static JLabel                  newpass1Label     = new JLabel("nuovo PIN:");
	final static JLabel                  newpass2Label     = new JLabel("conferma il PIN:");
	
	final         JButton                changePinButton   = new JButton(new ImageIcon(PanelUtils.ESEGUI_PATH));
	
	private static Border whiteline = BorderFactory.createLineBorder(Color.white);
		
	final         JPanel                 changePinPanel    = new JPanel();	
	              /**
	               * Captured when the instance is created, before any cursor change; the button's
	               * mouseExited puts it back.
	               */
	              Cursor                 dumpedCursor      = changePinPanel.getCursor();
	
	private static final JLabel                titleImageLabel   = new JLabel(new ImageIcon(PanelUtils.SFONDO_CHANGE_PIN_PATH));	
				
	/**
	 * Static and working on the shared fields, so the form can be reset without an instance. It
	 * empties all three fields, re-enables the two new-PIN fields that createChangePinPanel leaves
	 * disabled, and hides the result row in favour of the logo. Within this class it is the only
	 * code that enables newpass1Field and newpass2Field.
	 */
	public static void cleanAndSetFocus() {		
		oldpassField.requestFocusInWindow();
		oldpassField.setText("");
		oldpassField.setToolTipText("Inserisci il PIN attuale");
		
		newpass1Label.setEnabled(true);
		newpass1Field.setEnabled(true);
		newpass1Field.setText("");
		newpass1Field.setToolTipText("Inserisci il nuovo PIN");
		
		newpass2Label.setEnabled(true);
		newpass2Field.setEnabled(true);
		newpass2Field.setText("");
		newpass2Field.setToolTipText("Conferma il nuovo PIN");
		
		labelOKimg.setVisible(false);
		labelKOimg.setVisible(false);
		labelOKKOtext.setVisible(false);
		bottomLogoLabel.setVisible(true);            
	}
		
	
	protected JPanel createChangePinPanel() throws Exception {
		
		final Border whiteline = BorderFactory.createLineBorder(Color.white);        
		
		changePinPanel.setBackground(Color.white);
		changePinPanel.setLayout(new GridBagLayout());
		
		// One constraints object is reused for every add. GridBagLayout copies it on each add, so
		// each block overwrites only the fields it needs, and any anchor or fill left unset
		// carries over from the previous component.
		final GridBagConstraints c = new GridBagConstraints();		
				
		// The fourteen filler calls on row 0 use column indexes 0 to 13, matching the title's
		// gridwidth of 14.
		PanelUtils.addVoidLabel(changePinPanel, c, 0, 0, 1);
		PanelUtils.addVoidLabel(changePinPanel, c, 1, 0, 1);
		PanelUtils.addVoidLabel(changePinPanel, c, 2, 0, 1);
		PanelUtils.addVoidLabel(changePinPanel, c, 3, 0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 4, 0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 5, 0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 6, 0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 7, 0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 8, 0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 9, 0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 10,0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 11,0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 12,0, 1);
        PanelUtils.addVoidLabel(changePinPanel, c, 13,0, 1);
		
		titleImageLabel.setBackground(Color.white);
        titleImageLabel.setBorder(whiteline);
		titleImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		c.gridwidth = 14;
		c.gridx = 0;
		c.gridy = 1;
		changePinPanel.add(titleImageLabel, c);
		
		// 3 spazio verticale
        PanelUtils.addVoidLabel(changePinPanel, c, 0, 3, 14);
        
		// pinLabel - 4
		final JLabel oldpinLabel = new JLabel("PIN attuale:");
		oldpinLabel.setToolTipText("Inserisci il PIN attuale");
		oldpinLabel.setFont(new Font("Arial", Font.BOLD, 11));
		oldpinLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// The label sits in columns 5–6 anchored east and the field in columns 7–8 anchored west,
		// so the pair meets at the centre; the new-PIN rows reuse the same columns.
		c.gridwidth = 2;
		c.gridx = 5;
		c.gridy = 4;
		c.anchor = GridBagConstraints.EAST;
		changePinPanel.add(oldpinLabel, c);
		// password Field
		c.gridwidth = 2;
		c.gridx = 7;
		c.gridy = 4;
		c.anchor = GridBagConstraints.WEST;
		oldpassField.addKeyListener(this);
		changePinPanel.add(oldpassField, c);
		
		// 5 spazio verticale
        PanelUtils.addVoidLabel(changePinPanel, c, 0, 5, 16);
		
		// newpasswd1Label - 6
		newpass1Label.setFont(new Font("Arial", Font.BOLD, 11));
		newpass1Label.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 2;
		c.gridx = 5;
		c.gridy = 6;
		c.anchor = GridBagConstraints.EAST;
		changePinPanel.add(newpass1Label, c);
		// password Field
		c.gridwidth = 2;
		c.gridx = 7;
		c.gridy = 6;
		c.anchor = GridBagConstraints.EAST;
		newpass1Field.addKeyListener(this);
		// This field starts disabled, as does the confirmation field below; see cleanAndSetFocus.
		newpass1Field.setEnabled(false);		
		changePinPanel.add(newpass1Field, c);
		
		// newpasswd2Label - 7
		newpass2Label.setFont(new Font("Arial", Font.BOLD, 11));
		newpass2Label.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 2;
		c.gridx = 5;
		c.gridy = 7;
		c.anchor = GridBagConstraints.EAST;
		newpass2Label.setEnabled(false);
		changePinPanel.add(newpass2Label, c);
		// password Field
		c.gridwidth = 2;
		c.gridx = 7;
		c.gridy = 7;
		c.anchor = GridBagConstraints.EAST;
		newpass2Field.setEnabled(false);
		newpass2Field.addKeyListener(this);        
		changePinPanel.add(newpass2Field, c);
		
		// 8 spazio verticale
        PanelUtils.addVoidLabel(changePinPanel, c, 0, 8, 14);
		
        // changePinButton - 9
		changePinButton.setBackground(Color.white);
		changePinButton.setToolTipText("Cambia il PIN");
		changePinButton.setBorder(whiteline);
		changePinButton.setForeground(Color.white);
		changePinButton.setMargin(new Insets(0, 0, 0, 0));
		changePinButton.setBorderPainted(true);
		changePinButton.setContentAreaFilled(false);
		changePinButton.setOpaque(true);
		// keyPressed acts only when the source is one of the three fields, so keys pressed on the
		// button do nothing here.
		changePinButton.addKeyListener(this);
		
		// Only enter and exit do anything: the hand cursor is set on the whole panel, not just the
		// button, and exit restores the cursor saved in dumpedCursor.
		changePinButton.addMouseListener(new MouseAdapter() {
						
			// Called just after user presses a mouse button while the 
			// cursor is over a component
			public void mousePressed (final MouseEvent evt) {
			}
			// Called just after user releases a mouse button while the
			// cursor is over a component
			public void mouseReleased (final MouseEvent evt) {
			}
			// Called just after the cursor enters the bounds of a component.
			public void mouseEntered (final MouseEvent evt) {
				changePinPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			// Called just after the cursor exits the bounds of a component
			public void mouseExited (final MouseEvent evt) {
				changePinPanel.setCursor(dumpedCursor);
			}
		});		
	
		changePinButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {			
				if (checkPinChars(new String(oldpassField.getPassword())) && checkPinChars(new String(newpass1Field.getPassword()))
						&& checkPinChars(new String(newpass2Field.getPassword())))
					changePin();
				else
					setView(false);
			}
		});
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		c.gridx = 6;
		c.gridy = 9;
		changePinPanel.add(changePinButton, c);                   
		
		// 10 spazio verticale
        PanelUtils.addVoidLabel(changePinPanel, c, 0, 10, 14);
		
		// 11 [img OK] - [text OK/KO] - [img KO]
		labelOKimg.setVisible(false);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = 1;
			c.gridx = 2;
			c.gridy = 11;
		changePinPanel.add(labelOKimg, c);
		// label KO
		labelKOimg.setVisible(false);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = 1;
			c.gridx = 2;
			c.gridy = 11;
		changePinPanel.add(labelKOimg, c);
		// label OK/KO
		labelOKKOtext.setVisible(false);
		labelOKKOtext.setFont(new Font("Arial", Font.PLAIN, 12));
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = 8;
			c.gridx = 3;
			c.gridy = 11;
		changePinPanel.add(labelOKKOtext, c);
		// logo/clessidra
		PanelUtils.addLogoLabel(changePinPanel, c, 7, 11, 6, bottomLogoLabel);
		
		//  12 spazio verticale bottom
        PanelUtils.addVoidLabel(changePinPanel, c, 0, 12, 14);
        
		return changePinPanel;
	}
	
	
	 /**
     * The method makes the execution of PIN change.
     * 
     */
	private void changePin() {	    	    
	    // controllo del campo VECCHIO PIN
		if(oldpassField.getPassword().length >= 5 && oldpassField.getPassword().length <= 8) {
			// il nuovo PIN compreso tra 5 e 8 cifre
			if(newpass1Field.getPassword().length >= 5 && newpass1Field.getPassword().length <= 8) {
				// By this point the current and new PINs each have 5 to 8 characters. Checks run
				// in field order, so the first bad field gets the message and the focus. For
				// example, current 123456 with new 1234 fails at the new-PIN check, before the
				// confirmation is looked at.
				if(newpass2Field.getPassword().length >= 5 && newpass2Field.getPassword().length <= 8) {
					// Compared only after all lengths pass. A mismatch empties both new-PIN fields
					// but keeps the current PIN, while the length failures below empty nothing.
					if(! (new String(newpass1Field.getPassword()).equals(new String(newpass2Field.getPassword())))) {
						bottomLogoLabel.setVisible(false);
						labelOKimg.setVisible(false);
						labelKOimg.setVisible(true);
						labelOKKOtext.setText("I valori relativi al nuovo PIN non coincidono.");
						labelOKKOtext.setToolTipText("I valori relativi al nuovo PIN non coincidono");
						labelOKKOtext.setVisible(true);             
						
						newpass1Field.setText("");
						newpass2Field.setText("");
						newpass1Field.requestFocusInWindow();
						
						return;
					}
				} else {
					bottomLogoLabel.setVisible(false);
					labelOKimg.setVisible(false);
					labelKOimg.setVisible(true);
					labelOKKOtext.setText("Lunghezza errata del campo PIN ridigitato.");
					labelOKKOtext.setToolTipText("Lunghezza errata del campo PIN ridigitato");
					labelOKKOtext.setVisible(true);                   
					newpass2Field.requestFocusInWindow();
					
					return;
				}
			} else {
				bottomLogoLabel.setVisible(false);
				labelOKimg.setVisible(false);
				labelKOimg.setVisible(true);
				labelOKKOtext.setText("Lunghezza errata del campo 'nuovo PIN'.");
				labelOKKOtext.setToolTipText("Lunghezza errata del campo nuovo PIN");
				labelOKKOtext.setVisible(true);   
				newpass1Field.requestFocusInWindow();
				return;
			}
		} else {
			bottomLogoLabel.setVisible(false);
            labelOKimg.setVisible(false);
            labelKOimg.setVisible(true);
            labelOKKOtext.setText("Lunghezza errata del campo 'PIN attuale'.");
            labelOKKOtext.setToolTipText("Lunghezza errata del campo PIN attuale");
            labelOKKOtext.setVisible(true);
            oldpassField.requestFocusInWindow();
            return;
		}
	    
	    // set the cursor as a hourGlass
		Cursor dumpedCursor = changePinPanel.getCursor();
		changePinPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		APDUCommandResponse resp = null;
		final APDUCommand cp = new APDUCommand();
		
		try{
		    // Only the current and new PINs are sent; the confirmation already equals the new PIN
		    // here.
		    resp = cp.changePin(new String(oldpassField.getPassword()), new String(newpass1Field.getPassword()));
			
		    bottomLogoLabel.setVisible(false);
		    // Return code 0 shows the OK image and any other code shows KO, with the card's
		    // message as the text either way.
		    if(resp.getRetCode() == 0) {
				labelKOimg.setVisible(false);
				labelOKimg.setVisible(true);
		    } else {
				labelOKimg.setVisible(false);
				labelKOimg.setVisible(true);
		    }
		    // dimensione testo a video
		    if(resp.getMessage().length() < 50) {
		        labelOKKOtext.setText(resp.getMessage());
		    } else {
		    	labelOKKOtext.setText(resp.getMessage().substring(0, 50) + " ...");
		    }
		    labelOKKOtext.requestFocusInWindow();
			labelOKKOtext.setToolTipText(resp.getMessage());
			
			// The message is also placed before the current-PIN field's tooltip text, which
			// cleanAndSetFocus later resets.
			oldpassField.setToolTipText(resp.getMessage() + " Inserisci il PIN attuale");
			labelOKKOtext.setVisible(true);
		} catch(Throwable ex) {
			ex.printStackTrace();
			bottomLogoLabel.setVisible(false);
			labelOKimg.setVisible(false);
            labelKOimg.setVisible(true); 
                               
            if(ex.getMessage() != null) {                    
            	if(ex.getMessage().length() > 50) {                    
            	    labelOKKOtext.setText(ex.getMessage().substring(0, 50) + " ...");
            	} else {
            		labelOKKOtext.setText(ex.getMessage());
            	}
            	labelOKKOtext.setToolTipText(ex.getMessage());
            } else {
            	// A Throwable with no message gets this fixed text instead.
            	labelOKKOtext.setText("Errore: dettaglio non disponibile");
            	labelOKKOtext.setToolTipText("Errore: dettaglio non disponibile");
            }                                 
                                
            labelOKKOtext.setVisible(true);
		} finally {
		    // Runs after both success and failure: it restores the cursor and empties all three
		    // fields, so each card attempt needs the PINs typed again.
		    changePinPanel.setCursor(dumpedCursor);
		    oldpassField.setText("");
    	    newpass1Field.setText("");
    	    newpass2Field.setText("");
    	    oldpassField.requestFocusInWindow();
		}		
	}	
	
	public void keyPressed(final KeyEvent e) {		
	    // Enter and Tab both advance. When CharController.check accepts the field, focus moves to
	    // the next field and the result row returns to idle. When it rejects it, only that field
	    // is emptied and refocused with the numbers-only message. Accepting the confirmation field
	    // submits through changePin.
	    final int key = e.getKeyCode();
	    if(key == KeyEvent.VK_ENTER || key == KeyEvent.VK_TAB) {
	    	if(e.getSource() == oldpassField) {
	    		if(checkPinChars(new String(oldpassField.getPassword()))) {
			    	newpass1Field.requestFocusInWindow();
			    	setView(true);
	    		} else {
	    			oldpassField.requestFocusInWindow();
			    	oldpassField.setText("");
			    	setView(false);
	    		}
		    }
	    	if(e.getSource() == newpass1Field) {
	    		if(checkPinChars(new String(newpass1Field.getPassword()))) {
			    	newpass2Field.requestFocusInWindow();
			    	setView(true);
	    		} else {
	    			newpass1Field.requestFocusInWindow();
			    	newpass1Field.setText("");
			    	setView(false);
	    		}
		    }
	    	if(e.getSource() == newpass2Field) {	    		
	    		if(checkPinChars(new String(newpass2Field.getPassword()))) {
	    			setView(true);
			    	changePin();
	    		} else {
	    			newpass2Field.requestFocusInWindow();
			    	newpass2Field.setText("");
			    	setView(false);
	    		}
		    }
	    }
	}
	
	public void keyReleased(final KeyEvent e) {
	}
	
	/**
	 * true returns the result row to idle with just the logo; false shows the numbers-only error
	 * with the KO image alone.
	 */
	private void setView(boolean ok) {
		if(ok) {
			labelOKKOtext.setVisible(false);
	    	labelKOimg.setVisible(false);
        	labelOKimg.setVisible(false);
        	bottomLogoLabel.setVisible(true);
		} else {
			labelOKKOtext.setText("Per il PIN sono ammessi solo valori numerici.");
            labelOKKOtext.setToolTipText("Per il PIN sono ammessi solo valori numerici");
            labelOKKOtext.setVisible(true);
            bottomLogoLabel.setVisible(false);
            labelOKimg.setVisible(false);
            labelKOimg.setVisible(true);             
		}
		
	}
	public void keyTyped(final KeyEvent e) {
	}		
	
	private boolean checkPinChars(String pin) {
        // Checks only the characters; length is checked separately in changePin.
        return CharController.check(pin); 
	} 
}
