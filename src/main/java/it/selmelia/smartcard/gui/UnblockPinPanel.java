/*
 * Builds and drives a form that unblocks the card PIN using a PUK plus a new PIN typed twice, and
 * shows the result under the form. The widgets are static, so every instance and the static
 * cleanAndSetFocus work on the same fields. cleanAndSetFocus is the only method here that enables
 * the two new-PIN fields. Pressing Enter in a field checks its characters through CharController,
 * then moves focus on; Enter in the last field, or the button, runs unblockPin. unblockPin checks
 * the lengths and that both PIN entries match, then calls APDUCommand.unblockPin. Whatever the
 * outcome, it clears all three fields afterwards.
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

public class UnblockPinPanel implements KeyListener 
{  
    /**
     * The green and red icons sit in the same grid cell, and the code keeps at most one of them
     * visible at a time. The bottom logo shares row 11 with the message text, so each path that
     * shows the text hides the logo, and setView(true) reverses this.
     */
    private static final JLabel labelOKimg            = new JLabel(new ImageIcon(PanelUtils.ICONA_VERDE_PIN_PUK_PATH));
    private static final JLabel labelKOimg            = new JLabel(new ImageIcon(PanelUtils.ICONA_ROSSA_PIN_PUK_PATH));
    private static final JLabel bottomLogoLabel       = new JLabel(new ImageIcon(PanelUtils.LOGO_PATH));
    
    private static final JLabel labelOKKOtext         = new JLabel();
    private static final JPasswordField pukField      = new JPasswordField(8);
    private static final JPasswordField newpass1Field = new JPasswordField(8);
    private static final JPasswordField newpass2Field = new JPasswordField(8);
    
    static final JLabel newpass1Label                 = new JLabel("nuovo PIN:");
    static final JLabel newpass2Label                 = new JLabel("conferma il PIN:");
    
    final JButton unblockPinButton                     = new JButton(new ImageIcon(PanelUtils.ESEGUI_PATH));
    
    private static Border whiteline                   = BorderFactory.createLineBorder(Color.white);
    final JPanel unblockPinPanel                       = new JPanel();
    /**
     * Captured from the panel when the instance is built, and restored by the button's mouseExited
     * after the hand cursor.
     */
    Cursor dumpedCursor                               = unblockPinPanel.getCursor();
    private static final JLabel titleImageLabel       = new JLabel(new ImageIcon(PanelUtils.SFONDO_UNBLOCK_PIN_PATH));

    public UnblockPinPanel()
    {
        
    }
    
    /**
     * Static so TabbedPane's listener can call it when the unblock tab is selected. It empties all
     * three fields, enables the new-PIN labels and fields (which start disabled), hides any
     * previous result and shows the logo again.
     */
    public static void cleanAndSetFocus()
    {    
        pukField.requestFocusInWindow();
        pukField.setText("");
        pukField.setToolTipText("Inserisci il PUK");
        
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
    
    /**
     * Lays the form out on a 14-column GridBagLayout and registers this object as the KeyListener
     * of all three password fields. It returns the same panel field each time, so the form is
     * meant to be built once per instance.
     */
    protected JPanel createUnblockPinPanel() throws Exception 
    {
        Border whiteline = BorderFactory.createLineBorder(Color.white);
        this.unblockPinPanel.setBackground(Color.white);
        this.unblockPinPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        
        // Row 0 calls addVoidLabel once for each of columns 0 to 13, giving the later gridx and
        // gridwidth values a full set of columns to refer to.
        PanelUtils.addVoidLabel(unblockPinPanel, c, 0, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 1, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 2, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 3, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 4, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 5, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 6, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 7, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 8, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 9, 0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 10,0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 11,0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 12,0, 1);
        PanelUtils.addVoidLabel(unblockPinPanel, c, 13,0, 1);
        
        titleImageLabel.setBackground(Color.white);
        titleImageLabel.setBorder(whiteline); 
        titleImageLabel.setHorizontalAlignment(SwingConstants.CENTER); 
        // The shared constraints object is reused for every add, so each component sets the
        // gridwidth, gridx, gridy and anchor it needs. The fill set for the button at row 9
        // carries over to everything added after it.
        c.gridwidth              = 14;
        c.gridx                  = 0;
        c.gridy                  = 1;
        unblockPinPanel.add(titleImageLabel, c);
        
        PanelUtils.addVoidLabel(unblockPinPanel, c, 0, 3, 14);
        
        JLabel oldpinLabel = new JLabel("PUK:");
        oldpinLabel.setFont(new Font("Arial", Font.BOLD, 11));
        oldpinLabel.setHorizontalAlignment(SwingConstants.LEFT);  
        c.gridwidth              = 2;
        c.gridx                  = 5;
        c.gridy                  = 4;
        c.anchor                 = GridBagConstraints.EAST;
        unblockPinPanel.add(oldpinLabel, c);
        c.gridwidth              = 2;
        c.gridx                  = 7;
        c.gridy                  = 4;
        c.anchor                 = GridBagConstraints.WEST;
        pukField.addKeyListener(this);
        unblockPinPanel.add(pukField, c);
        
        
        PanelUtils.addVoidLabel(unblockPinPanel, c, 0, 5, 16);
        
        newpass1Label.setFont(new Font("Arial", Font.BOLD, 11));
        newpass1Label.setHorizontalAlignment(SwingConstants.LEFT);  
        c.gridwidth              = 2;
        c.gridx                  = 5;
        c.gridy                  = 6;
        c.anchor                 = GridBagConstraints.EAST;
        // Both new-PIN rows are added disabled and only become editable after cleanAndSetFocus
        // runs.
        newpass1Label.setEnabled(false);
        unblockPinPanel.add(newpass1Label, c);
        c.gridwidth              = 2;
        c.gridx                  = 7;
        c.gridy                  = 6;
        c.anchor                 = GridBagConstraints.EAST;
        newpass1Field.setEnabled(false);
        newpass1Field.addKeyListener(this);
        unblockPinPanel.add(newpass1Field, c);

        
        
        newpass2Label.setFont(new Font("Arial", Font.BOLD, 11));
        newpass2Label.setHorizontalAlignment(SwingConstants.LEFT);  
        c.gridwidth              = 2;
        c.gridx                  = 5;
        c.gridy                  = 7;
        c.anchor                 = GridBagConstraints.EAST;
        newpass2Label.setEnabled(false);
        unblockPinPanel.add(newpass2Label, c);
        c.gridwidth              = 2;
        c.gridx                  = 7;
        c.gridy                  = 7;
        c.anchor                 = GridBagConstraints.EAST;
        newpass2Field.setEnabled(false);
        newpass2Field.addKeyListener(this);
        unblockPinPanel.add(newpass2Field, c);
        
        PanelUtils.addVoidLabel(unblockPinPanel, c, 0, 8, 14);
        
        unblockPinButton.setBackground(Color.white);
        unblockPinButton.setBorder(whiteline); 
        unblockPinButton.setToolTipText("Sblocca il PIN");
        unblockPinButton.setForeground(Color.white);
        unblockPinButton.setMargin(new Insets(0,0,0,0));

        unblockPinButton.setBorderPainted(true);
        unblockPinButton.setContentAreaFilled(false);
        unblockPinButton.setOpaque(true);
        
        unblockPinButton.addMouseListener(new MouseAdapter() 
        {
            public void mouseEntered(MouseEvent evt) 
            {
                unblockPinButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
        
            public void mouseExited(MouseEvent evt) 
            {
                unblockPinButton.setCursor(dumpedCursor);
            }
        
            public void mousePressed(MouseEvent evt) 
            {
            }
        
            public void mouseReleased(MouseEvent evt)
            {
            }
        });

        // Clicking the button runs the same character checks and unblockPin path as Enter in the
        // three fields.
        unblockPinButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (checkPinChars(new String(pukField.getPassword())) && checkPinChars(new String(newpass1Field.getPassword()))
                        && checkPinChars(new String(newpass2Field.getPassword())))
                    unblockPin();
                else
                    setView(false);
            }
        });
        c.fill                   = GridBagConstraints.HORIZONTAL;
        c.gridwidth              = 2;
        c.gridx                  = 6;
        c.gridy                  = 9;
        unblockPinPanel.add(unblockPinButton, c);
        
        PanelUtils.addVoidLabel(unblockPinPanel, c, 0, 10, 14);
        
        // The OK and KO icons are both placed at column 2, row 11. Hiding them here means nothing
        // shows until a result or an error makes one visible.
        labelOKimg.setVisible(false);
        c.fill                   = GridBagConstraints.HORIZONTAL;
        c.gridwidth              = 1;
        c.gridx                  = 2;
        c.gridy                  = 11;
        unblockPinPanel.add(labelOKimg, c);  
        
        labelKOimg.setVisible(false);
        c.fill                   = GridBagConstraints.HORIZONTAL;
        c.gridwidth              = 1;
        c.gridx                  = 2;
        c.gridy                  = 11;
        unblockPinPanel.add(labelKOimg, c);
        
        labelOKKOtext.setVisible(false);
        labelOKKOtext.setFont(new Font("Arial", Font.PLAIN, 12));
        c.fill                   = GridBagConstraints.HORIZONTAL;
        c.gridwidth              = 8;
        c.gridx                  = 3;
        c.gridy                  = 11;
        unblockPinPanel.add(labelOKKOtext, c);

        PanelUtils.addLogoLabel(unblockPinPanel, c, 7, 11, 6, bottomLogoLabel);
    
        PanelUtils.addVoidLabel(unblockPinPanel, c, 0, 12, 14);
        
        return(unblockPinPanel);
    }
    
    /**
     * Checks run in order, and the first one that fails shows its message, focuses the offending
     * field and returns without contacting the card. For example, a 7-character PUK fails at once.
     * An 8-character PUK with a 4-character new PIN fails the second check.
     */
    private void unblockPin()
    {
        
        // The PUK must be exactly 8 characters. Both new-PIN entries must be 5 to 8 characters
        // long.
        if (pukField.getPassword().length != 8)
        {
            bottomLogoLabel.setVisible(false);
            labelOKimg.setVisible(false);

            labelKOimg.setVisible(true);
            labelOKKOtext.setText("Lunghezza errata del campo 'PUK' (8 cifre).");
            labelOKKOtext.setToolTipText("Lunghezza errata del campo PUK (richieste 8 cifre)");
            labelOKKOtext.setVisible(true);
            pukField.requestFocusInWindow();
            return;
        }
        
        if ((newpass1Field.getPassword().length < 5) || (newpass1Field.getPassword().length > 8))
        {
            bottomLogoLabel.setVisible(false);
            labelOKimg.setVisible(false);

            labelKOimg.setVisible(true);
            labelOKKOtext.setText("Lunghezza errata del campo 'nuovo PIN'.");
            labelOKKOtext.setToolTipText("Lunghezza errata del campo nuovo PIN");
            labelOKKOtext.setVisible(true);
            newpass1Field.requestFocusInWindow();
            return;
        } 

        if ((newpass2Field.getPassword().length < 5) || (newpass2Field.getPassword().length > 8))
        {
            bottomLogoLabel.setVisible(false);
            labelOKimg.setVisible(false);

            labelKOimg.setVisible(true);
            labelOKKOtext.setText("Lunghezza errata del campo PIN ridigitato.");
            labelOKKOtext.setToolTipText("Lunghezza errata del campo PIN ridigitato.");
            labelOKKOtext.setVisible(true);
            newpass2Field.requestFocusInWindow();
            return;
        }
        
        // On a mismatch, both new-PIN fields are cleared and focus goes back to the first one, so
        // the user retypes the pair while the PUK is kept.
        if (!new String(newpass1Field.getPassword()).equals(new String(newpass2Field.getPassword())))
        {
            bottomLogoLabel.setVisible(false);
            labelOKimg.setVisible(false);

            labelKOimg.setVisible(true);
            labelOKKOtext.setText("Il nuovo PIN non e' uguale a quello ridigitato.");
            labelOKKOtext.setToolTipText("Il nuovo PIN non e' uguale a quello ridigitato");
            labelOKKOtext.setVisible(true);
            newpass1Field.setText("");
            newpass2Field.setText("");
            newpass1Field.requestFocusInWindow();
            return;
        }
        
        // The wait cursor is set on the panel and, in the finally block, replaced by the cursor
        // saved in this local.
        Cursor dumpedCursor = unblockPinPanel.getCursor();
        unblockPinPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
       
        APDUCommandResponse resp = null;
        APDUCommand cp = new APDUCommand();
        
        try
        {
            // Only the first new-PIN entry is sent; the check above has already made it equal to
            // the confirmation.
            resp = cp.unblockPin(new String(pukField.getPassword()), new String(newpass1Field.getPassword()));
            
            bottomLogoLabel.setVisible(false);
            
            // A return code of 0 shows the green icon; any other code shows the red one. Either
            // way, the card's message is displayed.
            if(resp.getRetCode() == 0)
            {
                labelKOimg.setVisible(false);
                labelOKimg.setVisible(true);
            }else
            { 
                labelOKimg.setVisible(false);
                labelKOimg.setVisible(true);
            }
            
            // Messages longer than the label are shortened. A 60-character message shows its first
            // 50 characters followed by " ...", and the tooltip holds the full text.
            if(resp.getMessage().length() <= 50)
                labelOKKOtext.setText(resp.getMessage());
            else 
                labelOKKOtext.setText(resp.getMessage().substring(0, 50) + " ...");
            
            labelOKKOtext.setToolTipText(resp.getMessage());
            pukField.setToolTipText(resp.getMessage() + " Inserisci il PUK");
            labelOKKOtext.setVisible(true);
        
        } catch (Throwable ex)
        {
            // Catching Throwable means any failure in the card call, including errors that are not
            // Exceptions, ends in the red icon and a message rather than escaping to the Swing
            // event handler.
            ex.printStackTrace();
            bottomLogoLabel.setVisible(false);
            labelOKimg.setVisible(false);
            labelKOimg.setVisible(true);
            // A throwable with no message gets the fixed fallback text, so the label is never left
            // showing stale or empty text.
            if(ex.getMessage() != null)
            {
                if(ex.getMessage().length() > 50) 
                    labelOKKOtext.setText(ex.getMessage().substring(0, 50) + " ...");
                else 
                    labelOKKOtext.setText(ex.getMessage());
                
                labelOKKOtext.setToolTipText(ex.getMessage());
            }else 
            {
                labelOKKOtext.setText("Errore: dettaglio non disponibile");
                labelOKKOtext.setToolTipText("Errore: dettaglio non disponibile");
            } 
            
            labelOKKOtext.setVisible(true);
        } finally
        {
            // Runs on success, card error and thrown failure alike. The cursor is restored, all
            // three secrets are wiped from the fields, and focus returns to the PUK for the next
            // attempt.
            unblockPinPanel.setCursor(dumpedCursor);
            pukField.setText("");
            newpass1Field.setText("");
            newpass2Field.setText("");
            pukField.requestFocusInWindow();
        }   
    }
    
    /**
     * Only Enter is handled. The event source picks the field, and at most one of the three source
     * tests can match. When CharController.check accepts the text, focus moves to the next field,
     * or, for the confirm field, unblockPin runs. Otherwise that field alone is emptied and
     * refocused.
     */
    public void keyPressed(KeyEvent e)
    {
        int key = e.getKeyCode();
        
        if(key == KeyEvent.VK_ENTER)
        { 
            if(e.getSource() == pukField)
            {
                if(checkPinChars(new String(pukField.getPassword())))
                {
                    newpass1Field.requestFocusInWindow();
                    setView(true);
                }else
                {
                    pukField.requestFocusInWindow();
                    pukField.setText("");

                    setView(false);
                }
            }
        
            if(e.getSource() == newpass1Field)
            {
                if(checkPinChars(new String(newpass1Field.getPassword())))
                {
                    newpass2Field.requestFocusInWindow();
                    setView(true);
                }else
                {
                    newpass1Field.requestFocusInWindow();
                    newpass1Field.setText("");
                    setView(false);
                }
            }
            
            if(e.getSource() == newpass2Field)
            {
                if(checkPinChars(new String(newpass2Field.getPassword())))
                {
                    setView(true);
                    unblockPin();
                }
                else
                {
                    newpass2Field.requestFocusInWindow();
                    newpass2Field.setText("");
                    setView(false);
                }
            }
        }
    }   
    
    public void keyReleased(KeyEvent e)
    {
        
    }
    
    public void keyTyped(KeyEvent e)
    {
        
    }
    
    /**
     * true clears any message and icons and shows the logo. false shows the character-check
     * message with the red icon alone.
     */
    private void setView(boolean ok)
    {
      if(ok)
      {
          labelOKKOtext.setVisible(false);
          
          labelKOimg.setVisible(false);
          labelOKimg.setVisible(false);
          
          bottomLogoLabel.setVisible(true);
      }else
      {
          labelOKKOtext.setText("Per il PIN/PUK sono ammessi solo valori numerici.");
          labelOKKOtext.setToolTipText("Per il PIN PUK sono ammessi solo valori numerici");
          labelOKKOtext.setVisible(true);
          
          bottomLogoLabel.setVisible(false);
          labelOKimg.setVisible(false);
          labelKOimg.setVisible(true);
      }  
    }
    
    private boolean checkPinChars(String pin)
    {
        return CharController.check(pin);
    }
}
