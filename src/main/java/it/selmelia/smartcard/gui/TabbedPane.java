/*
 * Builds the application's one tabbed pane, with its tabs down the left side and five tool panels
 * in a fixed order, and hands it out as a lazily created singleton. The constructor first sets
 * global UIManager tab colours and insets, then creates and styles the JTabbedPane, builds the
 * panels through their own factory methods and adds them as icon-only tabs. A change listener then
 * keeps the tab icons, the PIN panels' field state and the Menu open action in step with the
 * selected index. The listener refers to tabs by hard-coded index, so it depends on the order of
 * the addTab calls.
 */
package it.selmelia.smartcard.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedPane
{
    /**
     * Created on the first getInstance call and returned by every later call, so all callers share
     * one JTabbedPane.
     */
    private static TabbedPane instance = null;
    private JTabbedPane tabbedPane = null;

    public static TabbedPane getInstance() 
    {
        if (instance == null) 
        {
            instance = new TabbedPane();
        }
        return instance;
    }

    public JTabbedPane getTabbedPane()
    {
        return this.tabbedPane;
    }

    private TabbedPane()
    {

        // These defaults are put before the JTabbedPane is created and its UI refreshed, so the
        // pane's look-and-feel delegate picks them up. They are global UIManager entries, so
        // JTabbedPanes created afterwards elsewhere see them too.
        UIManager.put("TabbedPane.tabInsets", new Insets(3,3,3,3));
        UIManager.put("TabbedPane.borderHightlightColor", Color.black);
        UIManager.put("TabbedPane.darkShadow", Color.black);
        UIManager.put("TabbedPane.selected", Color.white);
        UIManager.put("TabbedPane.selectedForeground", Color.black);
        UIManager.put("TabbedPane.focus", Color.white);
        UIManager.put("TabbedPane.contentAreaColor", Color.white);

        this.tabbedPane = new JTabbedPane(SwingConstants.LEFT);

        this.tabbedPane.setBackground(PanelUtils.getTabColor());
        this.tabbedPane.setFont(new Font("Arial", Font.BOLD, 11));

        Border borderLine = BorderFactory.createLineBorder(PanelUtils.getMyBackground());

        this.tabbedPane.setBorder(borderLine);
        
        SwingUtilities.updateComponentTreeUI(this.tabbedPane);

        JPanel signPan = null;
        JPanel signFolderPan = null;
        JPanel changePinPan = null;
        JPanel unblockPinPan = null;
        JPanel verifySignPan = null;
        
        // All five builds share one try block. If one throws, the stack trace is printed and that
        // panel and every panel after it in this sequence stay null when they are passed to addTab
        // below.
        try 
        {
            signPan = createSignPanel();
            signFolderPan = createSignFolderPanel();
            changePinPan = createChangePinPanel();
            unblockPinPan = createUnblockPinPanel();
            verifySignPan = createVerifySignPanel();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Tab order differs from build order: the verify panel goes to index 2 and the PIN panels
        // to 3 and 4, which are the indices the listener tests. Only index 0 starts with its
        // selected icon because the first tab added becomes the initial selection.
        this.tabbedPane.addTab("", new ImageIcon(PanelUtils.FIRMA_SELEZIONATO_PATH), signPan, "Firma un documento");
        this.tabbedPane.addTab("", new ImageIcon(PanelUtils.FIRMA_FOLDER_NON_SELEZIONATO_PATH), signFolderPan, "Firma i documenti nella cartella");
        
        this.tabbedPane.addTab("", new ImageIcon(PanelUtils.VERIFICA_NON_SELEZIONATO_PATH), verifySignPan, "Verifica un documento firmato");
        
        this.tabbedPane.addTab("", new ImageIcon(PanelUtils.CAMBIAPIN_NON_SELEZIONATO_PATH), changePinPan, "Cambia il PIN");
        
        this.tabbedPane.addTab("", new ImageIcon(PanelUtils.SBLOCCAPIN_NON_SELEZIONATO_PATH), unblockPinPan, "Sblocca il PIN");

        this.tabbedPane.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                // All five icons are first reset to their unselected images, and then only the
                // selected index gets its highlighted image. Without the reset, a previously
                // selected tab would keep its highlight.
                JTabbedPane tmp = (JTabbedPane)evt.getSource();

                tmp.setIconAt(0, new ImageIcon(PanelUtils.FIRMA_NON_SELEZIONATO_PATH));
                tmp.setIconAt(1, new ImageIcon(PanelUtils.FIRMA_FOLDER_NON_SELEZIONATO_PATH));
                tmp.setIconAt(2, new ImageIcon(PanelUtils.VERIFICA_NON_SELEZIONATO_PATH));
                tmp.setIconAt(3, new ImageIcon(PanelUtils.CAMBIAPIN_NON_SELEZIONATO_PATH));
                tmp.setIconAt(4, new ImageIcon(PanelUtils.SBLOCCAPIN_NON_SELEZIONATO_PATH));

                if(tmp.getSelectedIndex()==0) 
                {
                    tmp.setIconAt(tmp.getSelectedIndex(), new ImageIcon(PanelUtils.FIRMA_SELEZIONATO_PATH));
                } 
                else if(tmp.getSelectedIndex()==1)
                {
                    tmp.setIconAt(tmp.getSelectedIndex(), new ImageIcon(PanelUtils.FIRMA_FOLDER_SELEZIONATO_PATH));
                }
                else if(tmp.getSelectedIndex()==2)
                {
                    tmp.setIconAt(tmp.getSelectedIndex(), new ImageIcon(PanelUtils.VERIFICA_SELEZIONATO_PATH));
                }
                else if(tmp.getSelectedIndex()==3)
                {
                    tmp.setIconAt(tmp.getSelectedIndex(), new ImageIcon(PanelUtils.CAMBIAPIN_SELEZIONATO_PATH));
                
                    ChangePinPanel.cleanAndSetFocus();
                } 
                else
                {
                    tmp.setIconAt(tmp.getSelectedIndex(), new ImageIcon(PanelUtils.SBLOCCAPIN_SELEZIONATO_PATH));

                    UnblockPinPanel.cleanAndSetFocus();
                }
                
                // Tabs 0, 1 and 2 enable the menu's open action. Tabs 3 and 4, the PIN tabs,
                // disable it.
                int indexPanelSelected = tmp.getSelectedIndex();
                if(indexPanelSelected==0 || indexPanelSelected==1 || indexPanelSelected==2)
                { 
                    Menu.getInstance(null).enableOpenAction(true);  
                } else 
                    Menu.getInstance(null).enableOpenAction(false); 
            }
        });
    }
    
    private JPanel createVerifySignPanel() throws Exception
    {
        VerifySignPanel sp = VerifySignPanel.getInstance();
        return sp.createVerifySignPanel();
    }

    private JPanel createSignPanel() throws Exception
    {
        SignPanel sp = SignPanel.getInstance();
        return sp.createSignPanel();
    }
    
    private JPanel createSignFolderPanel() throws Exception
    {
        SignFolderPanel sp = SignFolderPanel.getInstance();
        return sp.createSignFolderPanel();
    }

    
    private JPanel createChangePinPanel() throws Exception
    {
        ChangePinPanel cpp = new ChangePinPanel();
        return cpp.createChangePinPanel();
    }

    
    /**
     * A new UnblockPinPanel is created on each call, but its widgets are static fields. That is
     * why the listener's static cleanAndSetFocus reaches the same fields this panel lays out.
     */
    private JPanel createUnblockPinPanel() throws Exception
    {
        UnblockPinPanel upp = new UnblockPinPanel();
        return upp.createUnblockPinPanel();
    }

}
