/*
 * Builds and drives a Swing panel that lets the user pick a file, runs VerifySign.execute on it
 * and shows the returned MapVerified entries one at a time. createVerifySignPanel lays out every
 * widget once on a 14-column GridBagLayout, with most result widgets hidden; later methods only
 * change text and visibility. Choosing a file flows selectFile → cleanPanel → setFilename →
 * doVerifySign → printSignatureInfo, and the previous/next buttons call printSignatureInfo again
 * with a neighbouring index. The vector vRet and the displayed index idxFirmatarioVisualizzato are
 * the state these methods share.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.Utility;
import it.selmelia.smartcard.sign.pkimw.MapVerified;
import it.selmelia.smartcard.sign.pkimw.VerifySign;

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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Display panel for verify signature operation.
 */
public class VerifySignPanel {

    private final JPanel verifySignPanel = new JPanel();
    private final JTextField fileNameTextField = new JTextField(20);
    private final JLabel labelOKimg = new JLabel(new ImageIcon(PanelUtils.ICONA_VERDE_PATH));
    private final JLabel labelKOimg = new JLabel(new ImageIcon(PanelUtils.ICONA_ROSSA_PATH));
    private final JLabel labelOKWarnImg = new JLabel(new ImageIcon(PanelUtils.ICONA_VERDE_WARN_PATH));
    private final JLabel bottomLogoLabel = new JLabel(new ImageIcon(PanelUtils.LOGO_PATH));
    private final JLabel labelOKKOtextLine1 = new JLabel(); //"La firma digitale e' stata verificata"
    private final JLabel labelOKKOtextLine2 = new JLabel(); //"Firma apposta da XXXX"
    private final JLabel labelOKKOtextLine3 = new JLabel(); //"Data e ora presunte di firma: dd/mm/yyyy hh:mm:ss";
    private final JLabel labelOKKOtextLine4 = new JLabel(); //"Creato file: \"C:\Documents and Settings\cittadino\Desktop\xxxxxxx.pdf\"";
    private final JLabel labelOKKOtextLine5 = new JLabel(); //"Il certificato non e' stato emesso da una C.A. attendibile."
    private final JLabel labelOKKOtextLine6 = new JLabel();
    private final JLabel labelFirmatari = new JLabel();
    private final JLabel labelNumeroFirmatari = new JLabel();
    /**
     * Created lazily by getInstance and then reused, so every caller shares the same widgets and
     * results.
     */
    private static VerifySignPanel instance = null;
    /**
     * Full path as passed to setFilename, before any shortening for display. doVerifySign verifies
     * it, and printSignatureInfo derives the output name from it.
     */
    private String filenameToVerify = null;
    private final JLabel fileNameImageLabel = new JLabel(new ImageIcon(PanelUtils.SFONDO_VERIFICA_PATH));
    /**
     * Captured when the fields are initialised, so it is the panel's cursor at construction. Every
     * mouse-exit handler and selectFile restore it after the hand or wait cursor.
     */
    Cursor dumpedCursor = verifySignPanel.getCursor();
    final JButton btnPrvSigner = new JButton(new ImageIcon(PanelUtils.FRECCIA_SIN_PATH));
    final JButton btnNextSigner = new JButton(new ImageIcon(PanelUtils.FRECCIA_DX_PATH));
    /**
     * Index into vRet of the entry currently shown. doVerifySign and cleanPanel reset it to 0, and
     * the previous/next handlers move it by one.
     */
    int idxFirmatarioVisualizzato = 0;
    /**
     * Entries returned by the last verification; the navigation counter treats each one as one
     * signer.
     */
    Vector<MapVerified> vRet = new Vector<MapVerified>();

    /**
     * Returns the single shared panel, building it on the first call.
     */
    public static VerifySignPanel getInstance() {
        if (instance == null) {
            instance = new VerifySignPanel();
        }
        return instance;
    }

    /**
     * Every widget is added here exactly once, and visibility is toggled afterwards instead of
     * adding or removing components. The one GridBagConstraints object is reused throughout, so
     * each block resets gridx, gridy and gridwidth; fill and weightx carry over from earlier
     * blocks unless set again.
     */
    protected JPanel createVerifySignPanel() throws Exception {

        UIManager.put("Button.focus", Color.white); // remove the gold border

        verifySignPanel.setBackground(Color.white);
        verifySignPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        final Border whiteline = BorderFactory.createLineBorder(Color.white);
        //
        //riga 0
        //        
        PanelUtils.addVoidLabel(verifySignPanel, c, 0, 0, 1);
        // Row 0 gets one PanelUtils.addVoidLabel call for each of columns 0 to 13, matching the
        // 14-column width used by the full-width rows below.
        PanelUtils.addVoidLabel(verifySignPanel, c, 1, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 2, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 3, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 4, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 5, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 6, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 7, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 8, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 9, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 10, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 11, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 12, 0, 1);
        PanelUtils.addVoidLabel(verifySignPanel, c, 13, 0, 1);

        //
        //riga 1 e 2
        //        
        PanelUtils.addVoidLabel(verifySignPanel, c, 0, 1, 14);
        PanelUtils.addVoidLabel(verifySignPanel, c, 0, 2, 14);

        //
        //riga 3
        //        
        fileNameImageLabel.setBackground(Color.white);
        fileNameImageLabel.setBorder(whiteline);
        fileNameTextField.setVisible(true);

        c.gridwidth = 14;
        c.gridx = 0;
        c.gridy = 3;

        verifySignPanel.add(fileNameImageLabel, c);
        //
        //riga 3 -- fileNameTextField sostituisce la fileNameImageLabel
        //
        fileNameTextField.setVisible(false);
        fileNameTextField.setBackground(Color.white);
        fileNameTextField.setBorder(whiteline);
        fileNameTextField.setHorizontalAlignment(JTextField.CENTER);
        fileNameTextField.setEditable(false);
        c.gridwidth = 14;
        c.gridx = 0;
        c.gridy = 3;
        verifySignPanel.add(fileNameTextField, c);

        //
        //riga 4
        //        
        JButton btnSelectFile = new JButton(new ImageIcon(PanelUtils.SFOGLIA_PATH));
        btnSelectFile.setToolTipText("Seleziona il documenti da verificare");
        btnSelectFile.setBackground(Color.white); //white
        btnSelectFile.setBorder(whiteline);
        btnSelectFile.setForeground(Color.white);
        btnSelectFile.setMargin(new Insets(0, 0, 0, 0));
        btnSelectFile.setBorderPainted(false);
        btnSelectFile.setContentAreaFilled(false);
        btnSelectFile.setOpaque(true);

        btnSelectFile.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent evt) {
                // The hand cursor is set on the whole panel rather than the button, so mouseExited
                // must put dumpedCursor back.
                verifySignPanel.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent evt) {
                verifySignPanel.setCursor(dumpedCursor);
            }

            public void mousePressed(MouseEvent evt) {
            }

            public void mouseReleased(MouseEvent evt) {
            }
        });

        btnSelectFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                selectFile();
            }
        });

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridwidth = 12;
        c.gridy = 4;

        verifySignPanel.add(btnSelectFile, c);

        //
        //riga 5 e 6 --icone e messaggi
        //
        PanelUtils.addVoidLabel(verifySignPanel, c, 0, 5, 14);
        PanelUtils.addVoidLabel(verifySignPanel, c, 0, 6, 14);

        // The three status icons all share column 1, row 5. printSignatureInfo keeps exactly one
        // of them visible, so they take turns in that cell.
        labelOKimg.setVisible(false);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridy = 5;
        // Only the green icon gets weightx 0.5. The next block resets it to 0.0, and that value
        // carries over to every later component that does not set it.
        c.weightx = 0.5;
        verifySignPanel.add(labelOKimg, c);

        labelKOimg.setVisible(false);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.gridx = 1;
        c.gridy = 5;
        verifySignPanel.add(labelKOimg, c);

        labelOKWarnImg.setVisible(false);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.gridx = 1;
        c.gridy = 5;
        verifySignPanel.add(labelOKWarnImg, c);

        // Result text lines use rows 5, 6, 7, 9, 10 and 11, leaving row 8 without a text line
        // between the signing time and the output file name.
        labelOKKOtextLine1.setVisible(false);
        labelOKKOtextLine1.setFont(new Font("Arial", Font.BOLD, 12));
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 13;
        c.gridx = 2;
        c.gridy = 5;
        verifySignPanel.add(labelOKKOtextLine1, c);

        labelOKKOtextLine2.setVisible(false);
        labelOKKOtextLine2.setFont(new Font("Arial", Font.PLAIN, 12));
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 13;
        c.gridx = 2;
        c.gridy = 6;
        verifySignPanel.add(labelOKKOtextLine2, c);

        labelOKKOtextLine3.setVisible(false);
        labelOKKOtextLine3.setFont(new Font("Arial", Font.PLAIN, 12));
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 13;
        c.gridx = 2;
        c.gridy = 7;
        verifySignPanel.add(labelOKKOtextLine3, c);

        labelOKKOtextLine4.setVisible(false);
        labelOKKOtextLine4.setFont(new Font("Arial", Font.PLAIN, 12));
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 13;
        c.gridx = 2;
        c.gridy = 9;
        verifySignPanel.add(labelOKKOtextLine4, c);

        labelOKKOtextLine5.setVisible(false);
        labelOKKOtextLine5.setFont(new Font("Arial", Font.BOLD, 11));
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 13;
        c.gridx = 2;
        c.gridy = 10;
        verifySignPanel.add(labelOKKOtextLine5, c);

        labelOKKOtextLine6.setVisible(false);
        labelOKKOtextLine6.setFont(new Font("Arial", Font.BOLD, 11));
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 13;
        c.gridx = 2;
        c.gridy = 11;
        verifySignPanel.add(labelOKKOtextLine6, c);
        //riga 12
        PanelUtils.addVoidLabel(verifySignPanel, c, 0, 12, 14);

        //
        //riga 13
        //        

        btnPrvSigner.setVisible(false);
        btnPrvSigner.setBackground(Color.white);
        btnPrvSigner.setBorder(whiteline);
        btnPrvSigner.setForeground(Color.white);
        btnPrvSigner.setMargin(new Insets(0, 0, 0, 0));
        btnPrvSigner.setBorderPainted(false);
        btnPrvSigner.setContentAreaFilled(false);
        btnPrvSigner.setOpaque(true);

        btnPrvSigner.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent evt) {
                // Only a button that is currently enabled shows a hand cursor on hover, so a
                // disabled arrow at either end of the list does not look clickable.
                if (btnPrvSigner.isEnabled()) {
                    verifySignPanel.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
                }
            }

            public void mouseExited(MouseEvent evt) {
                verifySignPanel.setCursor(dumpedCursor);
            }

            public void mousePressed(MouseEvent evt) {
            }

            public void mouseReleased(MouseEvent evt) {
            }
        });

        btnPrvSigner.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showPrevSigner();
            }
        });

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 4;
        c.gridwidth = 2;
        c.gridy = 13;
        verifySignPanel.add(btnPrvSigner, c);

        labelFirmatari.setVisible(false);
        labelFirmatari.setFont(new Font("Arial", Font.BOLD, 11));
        labelFirmatari.setText("Firmatario ");
        labelFirmatari.setHorizontalAlignment(SwingConstants.CENTER);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.gridx = 6;
        c.gridy = 13;
        verifySignPanel.add(labelFirmatari, c);

        labelNumeroFirmatari.setVisible(false);
        labelNumeroFirmatari.setFont(new Font("Arial", Font.BOLD, 11));
        labelNumeroFirmatari.setHorizontalAlignment(SwingConstants.CENTER);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.gridx = 7;
        c.gridy = 13;
        verifySignPanel.add(labelNumeroFirmatari, c);

        btnNextSigner.setVisible(false);
        btnNextSigner.setBackground(Color.white);
        btnNextSigner.setBorder(whiteline);
        btnNextSigner.setForeground(Color.white);
        btnNextSigner.setMargin(new Insets(0, 0, 0, 0));
        btnNextSigner.setBorderPainted(false);
        btnNextSigner.setContentAreaFilled(false);
        btnNextSigner.setOpaque(true);

        btnNextSigner.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent evt) {
                if (btnNextSigner.isEnabled()) {
                    verifySignPanel.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
                }
            }

            public void mouseExited(MouseEvent evt) {
                verifySignPanel.setCursor(dumpedCursor);
            }

            public void mousePressed(MouseEvent evt) {
            }

            public void mouseReleased(MouseEvent evt) {
            }
        });

        btnNextSigner.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showNextSigner();
            }
        });
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 8;
        c.gridwidth = 2;
        c.gridy = 13;
        verifySignPanel.add(btnNextSigner, c);

        //
        //riga 14 - LOGO!
        //
        PanelUtils.addLogoLabel(verifySignPanel, c, 10, 14, 4, bottomLogoLabel);
        //riga 15
        PanelUtils.addVoidLabel(verifySignPanel, c, 0, 15, 14);
        //riga 16
        PanelUtils.addVoidLabel(verifySignPanel, c, 0, 16, 14);
        return verifySignPanel;
    }

    /**
     * Resets the index, then fetches the results for filenameToVerify and shows entry 0. Any
     * exception from VerifySign propagates to the caller; selectFile catches Exception and logs
     * it. The navigation controls are only switched on here when two or more entries come back.
     * For example, with 3 entries: previous is visible but disabled, next is enabled, and the
     * counter reads "1 di 3".
     */
    public void doVerifySign() {
        VerifySign vs = null;
        try {
            vs = new VerifySign();
            idxFirmatarioVisualizzato = 0;
            vRet = vs.execute(filenameToVerify);
            // The logo is hidden as soon as execute returns, whatever the outcome.
            bottomLogoLabel.setVisible(false);
            if ((vRet != null) && (vRet.size() > 1)) {
                btnPrvSigner.setVisible(true);
                btnPrvSigner.setEnabled(false);
                labelNumeroFirmatari.setVisible(true);
                labelFirmatari.setVisible(true);
                btnNextSigner.setVisible(true);
                btnNextSigner.setEnabled(true);
                labelNumeroFirmatari.setText("1 di " + vRet.size());
            }
            printSignatureInfo(0);
        } catch (Throwable e) {
            throw e;
        } finally {
            vs = null;
        }
    }

    /**
     * Renders vRet[index] into the text lines and status icons, with no bounds check on index.
     * getEsito equal to "OK" (ignoring case) selects the success branch; any other value is shown
     * as the failure detail. The caller must keep index within vRet, which the button enabling in
     * manageButtonEnabled does.
     */
    private void printSignatureInfo(int index) {
        MapVerified ret = vRet.get(index);
        if (ret.getEsito().equalsIgnoreCase("OK")) {
            bottomLogoLabel.setVisible(false);
            labelOKKOtextLine2.setVisible(false);
            labelOKKOtextLine5.setVisible(false);
            labelOKKOtextLine6.setVisible(false);
            // The headline has three variants: getLegalSigned true takes the first, otherwise
            // isCades chooses between the second and third.
            if (ret.getLegalSigned()) {
                labelOKKOtextLine1.setText("La firma digitale e' stata verificata con successo.");
                labelOKKOtextLine1.setToolTipText("La firma digitale e' stata verificata");
            } else {
                if (ret.isCades()) {
                    labelOKKOtextLine1.setText("La firma elettronica avanzata e' stata verificata con successo.");
                    labelOKKOtextLine1.setToolTipText("La firma elettronica avanzata e' stata verificata");
                } else {
                    labelOKKOtextLine1.setText("La firma elettronica e' stata verificata con successo.");
                    labelOKKOtextLine1.setToolTipText("La firma elettronica e' stata verificata");
                }
            }
            labelOKKOtextLine1.setVisible(true);
            if ((ret.getSigner() != null) && (ret.getSigner().length() > 0)) {
                String tmp = ret.getSigner();
                if (tmp.length() > 16) {
                    tmp = tmp.substring(0, 16);
                }
                labelOKKOtextLine2.setText("Firma apposta da " + tmp);
                labelOKKOtextLine2.setVisible(true);
            }

            //CHECK SIGNINGTIME PRESENCE
            String dataeora = "informazione non disponibile";
            if ((ret.getSigningTime() != null) && (ret.getSigningTime().length() > 0)) {
                dataeora = ret.getSigningTime();
                CRSManagerLogger.getLogger().info("signing time: " + dataeora);
            } else {
                CRSManagerLogger.getLogger().info("SigningTime not found");
            }
            labelOKKOtextLine3.setText("Data e ora presunte di firma: " + dataeora);
            labelOKKOtextLine3.setVisible(true);

            // Shortened from the left when too long, so the tail of the path stays visible. If
            // getMaxMessageLength returned 40, a 55-character name would keep its last 40
            // characters behind "... ", with the full name as tooltip. A name of exactly 40
            // characters keeps all of them but still gets the "... " prefix, because the test is
            // >=.
            String outFilename = Utility.createVerifiedFilename(filenameToVerify);
            labelOKKOtextLine4.setToolTipText(null);
            if ((outFilename.length() >= PanelUtils.getMaxMessageLength())) {
                String outTooltip = outFilename;
                outFilename = outFilename.substring(outFilename.length() - PanelUtils.getMaxMessageLength(), outFilename.length());
                outFilename = "... " + outFilename;
                labelOKKOtextLine4.setToolTipText(outTooltip);
            }
            labelOKKOtextLine4.setText("Creato file: " + outFilename);
            labelOKKOtextLine4.setVisible(true);

            fileNameTextField.setVisible(false);
            fileNameImageLabel.setVisible(true);

            // VERDE: ret.isCATrusted() && ret.isCRLverified()
            // VERDE-WARN: !ret.isCRLverified() || !ret.isCATrusted()
            // ROSSO: !ret.isCATrusted() && !ret.isMyCATrusted()
            if (!ret.isCATrusted() && !ret.isMyCATrusted()) {
                labelOKKOtextLine5.setText("Il certificato non e' stato emesso da una C.A. attendibile.");
                labelOKKOtextLine5.setVisible(true);
            }
            if (!ret.isCATrusted() && ret.isMyCATrusted()) {
                labelOKKOtextLine5.setText("Il certificato e' emesso da una C.A. non presente nell'elenco DigitPA");
                labelOKKOtextLine5.setVisible(true);
                labelOKKOtextLine6.setText("ma configurata come attendibile per l'utente.");
                labelOKKOtextLine6.setVisible(true);
            }
            if (!ret.isCRLverified()) {
                if (ret.getMsgCRLWarning() != null) {
                    labelOKKOtextLine6.setText(ret.getMsgCRLWarning());
                } else {
                    labelOKKOtextLine6.setText("Attendibilita' del firmatario non verificata (CRL non raggiungibile).");
                }
                labelOKKOtextLine6.setVisible(true);
            }

            // Green needs both a trusted CA and a verified CRL; any other combination falls back
            // to the warning icon.
            if (ret.isCATrusted() && ret.isCRLverified()) {
                // icona VERDE
                labelOKimg.setVisible(true);
                labelKOimg.setVisible(false);
                labelOKWarnImg.setVisible(false);
            } else {
                // icona VERDE_WARN
                labelOKimg.setVisible(false);
                labelKOimg.setVisible(false);
                labelOKWarnImg.setVisible(true);
            }

            // Runs last, so a certificate trusted neither by CA list nor by user configuration
            // ends with the red icon, overriding whatever the blocks above chose.
            if (!ret.isCATrusted() && !ret.isMyCATrusted()) {
                // icona ROSSO
                labelOKimg.setVisible(false);
                labelKOimg.setVisible(true);
                labelOKWarnImg.setVisible(false);
            }
        } else // Verifica firma fallita
        {
            labelKOimg.setVisible(true);
            labelOKimg.setVisible(false);
            labelOKWarnImg.setVisible(false);
            labelOKKOtextLine1.setText("Errore durante la verifica del documento");
            labelOKKOtextLine1.setToolTipText("Errore durante la verifica del documento");
            labelOKKOtextLine1.setVisible(true);
            labelOKKOtextLine2.setText("Dettaglio: " + ret.getEsito());
            labelOKKOtextLine2.setVisible(true);
            labelOKKOtextLine3.setText("");
            labelOKKOtextLine3.setVisible(true);
            labelOKKOtextLine4.setText("");
            labelOKKOtextLine4.setVisible(true);
            labelOKKOtextLine5.setText("");
            labelOKKOtextLine5.setVisible(true);
            labelOKKOtextLine6.setText("");
            labelOKKOtextLine6.setVisible(true);
            if (vRet.size() <= 1) {
                btnPrvSigner.setVisible(false);
                labelNumeroFirmatari.setVisible(false);
                labelFirmatari.setVisible(false);
                btnNextSigner.setVisible(false);
            }
        }
    }

    /**
     * Prints the next entry before incrementing, so if printing throws, the index still points at
     * the entry on screen. This relies on manageButtonEnabled disabling next at the last entry.
     * With 3 entries and index 1, a click shows entry 2, disables next and sets the counter to "3
     * di 3".
     */
    private void showNextSigner() {
        CRSManagerLogger.getLogger().info("verifySign - showNextSigner");
        printSignatureInfo(idxFirmatarioVisualizzato + 1);
        idxFirmatarioVisualizzato++;
        manageButtonEnabled();
    }

    /**
     * Mirror of showNextSigner; the previous button is disabled at index 0, which keeps the
     * printed index from going below 0.
     */
    private void showPrevSigner() {
        CRSManagerLogger.getLogger().info("verifySign - showPrevSigner");
        printSignatureInfo(idxFirmatarioVisualizzato - 1);
        idxFirmatarioVisualizzato--;
        manageButtonEnabled();
    }

    /**
     * Enables each arrow unless the index is at that end of vRet. With a single entry, index 0 is
     * both the first and the last, so both arrows would be disabled. The counter is shown 1-based:
     * index 2 of 5 reads "3 di 5".
     */
    private void manageButtonEnabled() {
        if (idxFirmatarioVisualizzato == 0) {
            btnPrvSigner.setEnabled(false);
        } else {
            btnPrvSigner.setEnabled(true);
        }

        if (idxFirmatarioVisualizzato == vRet.size() - 1) {
            btnNextSigner.setEnabled(false);
        } else {
            btnNextSigner.setEnabled(true);
        }

        labelNumeroFirmatari.setText((idxFirmatarioVisualizzato + 1) + " di " + vRet.size());
    }

    /**
     * filename must be non-null. The full value is kept for verification, and only the displayed
     * text is shortened to its last getMaxMessageLength characters behind "... ", with the full
     * path as tooltip. Shortening uses the same >= rule as the output name in printSignatureInfo.
     */
    public void setFilename(String filename) {
        this.filenameToVerify = filename;
        fileNameTextField.setToolTipText(null);

        if ((filename.length() >= PanelUtils.getMaxMessageLength())) {
            String outTooltip = filename;
            filename = filename.substring(filename.length() - PanelUtils.getMaxMessageLength(), filename.length());
            filename = "... " + filename;
            fileNameTextField.setToolTipText(outTooltip);
        }

        fileNameTextField.setVisible(true);
        fileNameImageLabel.setVisible(false);
        fileNameTextField.setText(filename);
        fileNameTextField.setFont(new Font("Arial", Font.PLAIN, 12));
        fileNameTextField.setEnabled(true);
        fileNameTextField.setForeground(Color.black);
        verifySignPanel.repaint();
    }

    private void selectFile() {

        // Requires the panel to be inside a window whose top-level ancestor implements
        // RootPaneContainer. Its glass pane carries the wait cursor while the chooser and the
        // verification run.
        RootPaneContainer root = ((RootPaneContainer) (verifySignPanel.getTopLevelAncestor()));
        root.getGlassPane().setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
        root.getGlassPane().setVisible(true);

        try {
            // Clears the previous result before the dialog opens, so cancelling the dialog leaves
            // an empty panel with the logo shown.
            cleanPanel();

            JFileChooser chooser = new javax.swing.JFileChooser();
            chooser.setFileHidingEnabled(false);
            chooser.setCurrentDirectory(PanelUtils.getDirectoryFromProperties());
            // Adds a p7m filter to the chooser's list of filters; the chooser's accept-all filter
            // is not turned off.
            FileFilter filter = new FileNameExtensionFilter("p7m (File firmati)", "p7m");
            chooser.addChoosableFileFilter(filter);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);//default value
            chooser.setMultiSelectionEnabled(false);//default value
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            chooser.setDialogTitle("Seleziona il documento da verificare");
            chooser.setBackground(new Color(130, 152, 180));
            chooser.setForeground(new Color(255, 255, 255));

            // Only an approved choice leads to verification. A cancelled dialog skips straight to
            // the finally block.
            if (chooser.showOpenDialog(verifySignPanel.getParent()) == JFileChooser.APPROVE_OPTION) {
                File targetFile = chooser.getSelectedFile();
                CRSManagerLogger.getLogger().info("verifySign - selected: " + targetFile.toString());
                setFilename(targetFile.toString());
                root.getGlassPane().setCursor(dumpedCursor);
                root.getGlassPane().setVisible(false);
                Thread.sleep(100);
                root.getGlassPane().setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
                root.getGlassPane().setVisible(true);

                doVerifySign();
            }
        } catch (Exception e) {
            CRSManagerLogger.getLogger().warning("verifySign - Error selecting file: " + e);
        } finally {
            // Runs on every path, so the wait cursor and the glass pane never stay up after a
            // selection, a cancellation or a failure.
            root.getGlassPane().setCursor(dumpedCursor);
            root.getGlassPane().setVisible(false);
            labelOKKOtextLine1.requestFocus();
            labelOKKOtextLine1.requestFocusInWindow();
        }
    }

    /**
     * Resets every result widget, the counter, the index and the logo, but keeps vRet and
     * filenameToVerify. The panel's parent must be a JTabbedPane with a tab at index 2, or the
     * cast or setToolTipTextAt throws.
     */
    public void cleanPanel() {
        JTabbedPane jt = (JTabbedPane) verifySignPanel.getParent();
        jt.setToolTipTextAt(2, "Verifica un documento firmato");
        fileNameTextField.setVisible(false);
        fileNameImageLabel.setVisible(true);
        labelOKKOtextLine1.setText(""); //"La firma digitale e' stata verificata"
        labelOKKOtextLine1.setToolTipText("");
        labelOKKOtextLine1.setVisible(false);
        labelOKKOtextLine2.setText(""); //"Firma apposta da XXXX"
        labelOKKOtextLine2.setVisible(false);
        labelOKKOtextLine3.setText(""); //"Data e ora presunte di firma: dd/mm/yyyy hh:mm:ss";
        labelOKKOtextLine3.setVisible(false);
        labelOKKOtextLine4.setText(""); //"Creato file: \"C:\Documents and Settings\cittadino\Desktop\xxxxxxx.pdf\"";
        labelOKKOtextLine4.setVisible(false);
        labelOKKOtextLine5.setText(""); //"Il certificato non e' stato emesso da una C.A. attendibile."
        labelOKKOtextLine5.setVisible(false);
        labelOKKOtextLine6.setText("");
        labelOKKOtextLine6.setVisible(false);
        labelOKimg.setVisible(false);
        labelKOimg.setVisible(false);
        labelOKWarnImg.setVisible(false);
        btnPrvSigner.setVisible(false);
        labelFirmatari.setVisible(false);
        labelNumeroFirmatari.setText("");
        labelNumeroFirmatari.setVisible(false);
        btnNextSigner.setVisible(false);
        idxFirmatarioVisualizzato = 0;
        bottomLogoLabel.setVisible(true);

    }
}
