/*
 * Builds a Swing panel for signing a file with a smart-card PIN, and moves it between states by
 * showing and hiding components that are created once and laid out in advance. The file button
 * calls selectFile, which resets the panel with cleanPanel and then shows the file name, PIN row
 * and buttons through setFilenameEnablePIN. The sign button, or Enter in the PIN field, calls
 * sign, which checks the PIN, runs SmartCardSignature and reports the outcome in two text lines.
 * fileToSign, panelTooltipMessage and dumpedCursor are shared by these calls. createSignPanel must
 * run first, and cleanPanel requires signPanel to sit inside a JTabbedPane.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.CharController;
import it.selmelia.smartcard.LoadP11ModuleException;
import it.selmelia.smartcard.Utility;
import it.selmelia.smartcard.sign.SmartCardSignature;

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
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.bouncycastle.cms.CMSSignedData;

/**
 * Implements KeyListener so that it can be registered on the PIN field in createSignPanel; only
 * keyPressed does any work.
 */
public class SignPanel implements KeyListener {

	/** The panel that contains components**/
	private final JPanel signPanel = new JPanel();

	/** Components**/
	private final JPasswordField pinField= new JPasswordField(8);
	/**
	 * Read-only display of the chosen file, placed in the same grid cell as fileNameImageLabel;
	 * every state change in this class leaves exactly one of the two visible.
	 */
	private final JTextField fileNameTextField = new JTextField(20);
	
	private final JLabel fileNameImageLabel = new JLabel(new ImageIcon(PanelUtils.SFONDO_PATH));
	private final JLabel pinInfoImageLabel = new JLabel(new ImageIcon(PanelUtils.SFONDO_PIN_INFO_PATH));
	private final JLabel pinLabel = new JLabel(new ImageIcon(PanelUtils.DIGITA_PIN_PATH));
	/**
	 * labelOKimg and labelKOimg share cell (1,11), and sign and cleanPanel switch which of them is
	 * shown.
	 */
	private final JLabel labelOKimg = new JLabel(new ImageIcon(PanelUtils.ICONA_VERDE_PATH));
	private final JLabel labelKOimg = new JLabel(new ImageIcon(PanelUtils.ICONA_ROSSA_PATH));
	private final JLabel bottomLogoLabel = new JLabel(new ImageIcon(PanelUtils.LOGO_PATH));
	private final JLabel labelOKKOtextLine1 = new JLabel();
	private final JLabel labelOKKOtextLine2 = new JLabel();
	
	/** Singleton**/
	private static SignPanel instance = null;
	
	/**
	 * Full path of the approved file, set in setFilenameEnablePIN and read by sign and by the
	 * viewer; it stays null until a file is approved.
	 */
	private String fileToSign = null;

	final JButton signButton = new JButton(new ImageIcon(PanelUtils.ESEGUI_PATH));
	final JButton viewDocumentButton = new JButton(new ImageIcon(PanelUtils.VISUALIZZA_PATH));	
	
	/**
	 * Cursor captured in the constructor; the button mouse listeners and sign's finally block
	 * restore it.
	 */
	Cursor dumpedCursor;
	
	/**
	 * Last outcome text; sign's finally block copies it into the PIN tooltips or into the first
	 * tab's tooltip.
	 */
	private String panelTooltipMessage = "";
	
	private static Border whiteline = BorderFactory.createLineBorder(Color.white);
	
	public SignPanel(){
		// Read before any hand or wait cursor is set, so it holds the panel's initial cursor.
		dumpedCursor = signPanel.getCursor();
	}
	
	/**
	 * Builds the shared instance on the first call and returns that same object afterwards.
	 */
	public static SignPanel getInstance(){
		if (instance==null)
			instance = new SignPanel();
		return instance;
	}
	
	/**
	 * Lays components on a 14-column grid; most start hidden. The single GridBagConstraints c is
	 * reused, so fill and weightx keep their last value until reassigned.
	 */
	protected JPanel createSignPanel() throws Exception {
		// UIManager.put is a global setting, so it affects button focus painting in every
		// component created afterwards, not only this panel.
		UIManager.put("Button.focus", Color.white);
		
		signPanel.setBackground(Color.white);
		signPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		/* PIN **/
		pinField.setEnabled(false);
		pinField.setBackground(Color.white);
		pinField.setColumns(8);
		pinField.setBorder(whiteline);
		pinField.addKeyListener(this);
		pinField.setHorizontalAlignment(SwingConstants.CENTER);
				
		/*label PIN*/
		pinLabel.setFont(new Font("Arial", Font.BOLD, 12));
		pinLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		pinLabel.setEnabled(false);

		/***************************************
		 * Load Interface elements
		 ***************************************/
		
		
		/*VOID first line*/
		PanelUtils.addVoidLabel(signPanel, c, 0, 0, 1);
		// Fourteen one-cell fillers at columns 0 to 13 of row 0 fix the column count that the
		// later widths of 12 and 14 depend on.
		PanelUtils.addVoidLabel(signPanel, c, 1, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 2, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 3, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 4, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 5, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 6, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 7, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 8, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 9, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 10, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 11, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 12, 0, 1);
		PanelUtils.addVoidLabel(signPanel, c, 13, 0, 1);
		
		
		/*VOID max line*/
		PanelUtils.addVoidLabel(signPanel, c, 0, 1, 14);
		
		/*VOID all line*/
		PanelUtils.addVoidLabel(signPanel, c, 0, 2, 14);
		
		
		/** Panel Image*/
		fileNameImageLabel.setBackground(Color.white);
		fileNameImageLabel.setBorder(whiteline);
		
		/*file visualization*/
		fileNameTextField.setVisible(true);
		// The image label and the text field are both added at (0,3) spanning 14 columns; only
		// visibility decides which one appears.
		c.gridwidth = 14;
		c.gridx = 0;
		c.gridy = 3;
		signPanel.add(fileNameImageLabel, c);

		fileNameTextField.setVisible(false);
		fileNameTextField.setBackground(Color.white);
		fileNameTextField.setBorder(whiteline);
		fileNameTextField.setHorizontalAlignment(JTextField.CENTER);
		fileNameTextField.setEditable(false);
		c.gridwidth = 14;
		c.gridx = 0;
		c.gridy = 3;
		signPanel.add(fileNameTextField, c);
		
		/* SFOGLIA Button */
		JButton btnSelectFile = new JButton(new ImageIcon(PanelUtils.SFOGLIA_PATH));
		btnSelectFile.setToolTipText("Seleziona il documento da firmare");
		btnSelectFile.setBackground(Color.white);
		btnSelectFile.setBorder(whiteline);
		btnSelectFile.setForeground(Color.white);
		btnSelectFile.setMargin(new Insets(0, 0, 0, 0));
		btnSelectFile.setBorderPainted(false);
		btnSelectFile.setContentAreaFilled(false);
		btnSelectFile.setOpaque(true);
		
		// Sets a hand cursor on the whole panel while the pointer is over the button and puts back
		// dumpedCursor when it leaves.
		btnSelectFile.addMouseListener(new MouseAdapter() {
					
			public void mouseEntered(MouseEvent evt) { 				
				signPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent evt) {
				signPanel.setCursor(dumpedCursor);
			}

			public void mousePressed(MouseEvent evt) {
				
			}
					
			public void mouseReleased(MouseEvent evt) {}
		});
				
		btnSelectFile.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				selectFile();
			}
		});
		 
		// From here on, fill stays HORIZONTAL for every later add that does not change it.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridwidth = 12;
		c.gridy = 4;
		signPanel.add(btnSelectFile, c);
		
		/*VOID*/
		PanelUtils.addVoidLabel(signPanel, c, 0, 5, 14);
			
		
		/*FOR PIN INFORMATION*/
		pinInfoImageLabel.setVisible(false);
		pinInfoImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		c.gridwidth = 12;
		c.gridx = 1;
		c.gridy = 6;
		signPanel.add(pinInfoImageLabel, c);
				
		/******************************************************************************************************/
		/* Riga PIN 																				          */
		/******************************************************************************************************/
		
		c.gridwidth = 1;
		// PIN row layout: label at column 4, field across columns 5 and 6, sign button at column
		// 8.
		c.gridx = 4;
		c.gridy = 7;
		pinLabel.setVisible(false);
		pinField.setHorizontalAlignment(SwingConstants.LEFT);
		signPanel.add(pinLabel, c);
		
		c.gridwidth = 2;
		c.gridx = 5;
		c.gridy = 7;
		pinField.setVisible(false);
		pinField.setHorizontalAlignment(SwingConstants.LEFT);
		signPanel.add(pinField, c);
		
		signButton.setBackground(Color.white);
		signButton.setBorder(whiteline);
		signButton.setForeground(Color.black);
		signButton.setToolTipText("Firma il documento");
		signButton.setMargin(new Insets(0,0,0,0));
		signButton.setOpaque(true);
		signButton.setVisible(false);
		signButton.setIgnoreRepaint(true);
		
		signButton.addMouseListener(new MouseAdapter(){
			public void mouseEntered(MouseEvent evt) { 
				signPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent evt) {
				signPanel.setCursor(dumpedCursor);
			}

			public void mousePressed(MouseEvent evt) {
				
			}
			
			public void mouseReleased(MouseEvent evt) {}
		});
		
		signButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// getPassword returns a char array, which is turned into a String because sign
				// takes a String.
				String tmpPin = new String(pinField.getPassword());
				sign(tmpPin);
			}
		});
		 
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.gridx = 8;
		c.gridy = 7;
		signPanel.add(signButton, c);
		
		/*VOID*/
		PanelUtils.addVoidLabel(signPanel, c, 0 , 8, 14);
			
		viewDocumentButton.setBackground(Color.white);
		viewDocumentButton.setBorder(whiteline);
		viewDocumentButton.setForeground(Color.black);
		viewDocumentButton.setMargin(new Insets(0,0,0,0));
		viewDocumentButton.setOpaque(true);
		viewDocumentButton.setVisible(false);
		viewDocumentButton.setIgnoreRepaint(true);
		
		// Opens fileToSign in a FileViewer, then moves focus back to the PIN field so that Enter
		// signs straight away.
		viewDocumentButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				
				viewDocumentButton.setBackground(Color.white);
				
				/* apre il file */
				FileViewer fv = new FileViewer();
				fv.visualize(fileToSign);
				
				/*dopo viene richiamata la finestra dell'applicazione*/
				pinField.requestFocusInWindow();
			}
		});
		 
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 14;
		c.gridx = 0;
		c.gridy = 10;
		signPanel.add(viewDocumentButton, c);
		
		labelOKimg.setVisible(false);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridy = 11;
		// Only the OK image gets weightx 0.5; it is reset to 0.0 just below so the KO image in the
		// same cell gets none.
		c.weightx = 0.5;
		signPanel.add(labelOKimg, c);
		
		labelKOimg.setVisible(false);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.weightx =0.0;
		c.gridx = 1;
		c.gridy = 11;
		signPanel.add(labelKOimg, c);
		
		labelOKKOtextLine1.setVisible(false);
		labelOKKOtextLine1.setFont(new Font("Arial", Font.PLAIN, 12));
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 13;
		c.gridx = 2;
		c.gridy = 11;
		signPanel.add(labelOKKOtextLine1, c);
		
		labelOKKOtextLine2.setVisible(false);
        labelOKKOtextLine2.setFont(new Font("Arial", Font.PLAIN, 12));
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 13;
		c.gridx = 2;
		c.gridy = 12;
		signPanel.add(labelOKKOtextLine2, c);
		
		/*VOID*/
		PanelUtils.addVoidLabel(signPanel, c, 0 , 13, 14);
		// Logo at column 10 of row 14, four cells wide; it is hidden once a file is chosen or an
		// outcome is shown, and cleanPanel shows it again.
		PanelUtils.addLogoLabel(signPanel, c, 10, 14, 4, bottomLogoLabel);
		
		/*VOID*/
		PanelUtils.addVoidLabel(signPanel, c, 0, 15, 14);
		
		/*VOID*/
		PanelUtils.addVoidLabel(signPanel, c, 0, 16, 14);

		return signPanel;
	}
	
	/**
	 * Validates the PIN, signs fileToSign with the card, and switches the panel to its success or
	 * failure state; the finally block then routes the outcome tooltip and focus.
	 */
	private void sign(String pin) {
		
		// Accepted lengths run from 5 to 8 inclusive: "1234" fails, "12345" passes. A rejected PIN
		// never reaches the card; the field is cleared and refocused.
		if(pin.length() < 5 || pin.length() > 8 ){	
			bottomLogoLabel.setVisible(false);
			labelOKimg.setVisible(false);	
			labelKOimg.setVisible(true);							
			labelOKKOtextLine1.setText("Il PIN deve avere una lunghezza da 5 ad 8 caratteri.");
			labelOKKOtextLine1.setVisible(true);
			labelOKKOtextLine2.setVisible(false);
			pinField.setText("");
			pinField.requestFocusInWindow();
			return;
		}
		// The character check runs only after the length check; the PIN proceeds only when
		// CharController.check accepts it.
		if (!CharController.check(pin)){
			bottomLogoLabel.setVisible(false);
			labelOKimg.setVisible(false);	
			labelKOimg.setVisible(true);							
			labelOKKOtextLine1.setText("Per il PIN sono ammessi solo valori numerici.");
			labelOKKOtextLine1.setVisible(true);
			labelOKKOtextLine2.setVisible(false);
			pinField.setText("");
			pinField.requestFocusInWindow();
			return;
		}

		// Wait cursor during the card operation; the finally block restores dumpedCursor on every
		// path.
		signPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		SmartCardSignature scs = null;
		try {
			
			scs = new SmartCardSignature();
			// execute returns the path of the signed output, which is shown below.
			String outFilename = scs.execute(pin, fileToSign);
				
			bottomLogoLabel.setVisible(false);
			labelOKKOtextLine1.setText("Il file e' stato firmato e salvato in:");	
			panelTooltipMessage = "Il file e' stato firmato";
			labelOKimg.setVisible(true);
			labelKOimg.setVisible(false);
			labelOKKOtextLine1.setVisible(true);
			
			// Keeps only the tail of a long path: with a limit of 30 and a 50-character path, the
			// last 30 characters are kept and prefixed with "... ", and the full path goes into
			// the tooltip.
			labelOKKOtextLine2.setToolTipText(null);
			if (outFilename.length() >= PanelUtils.getMaxMessageLength()){
				String outTooltip = outFilename;
				outFilename = outFilename.substring(outFilename.length() - PanelUtils.getMaxMessageLength() , outFilename.length());
				outFilename = "... "+outFilename;
				labelOKKOtextLine2.setToolTipText(outTooltip);
			}
			labelOKKOtextLine2.setText(outFilename);
			labelOKKOtextLine2.setVisible(true);
			
			// switch gui button
			fileNameTextField.setVisible(false);
			// After a successful signature the PIN row and both buttons are hidden, so another
			// file must be selected through selectFile before signing again.
			fileNameImageLabel.setVisible(true);
			pinField.setText("");
			pinField.setVisible(false);
			pinLabel.setVisible(false);
			viewDocumentButton.setVisible(false);
			signButton.setVisible(false);
			pinInfoImageLabel.setVisible(false);
		}
		catch (Throwable ex){
			// Throwable is caught, so any failure, errors included, ends in the failure display
			// instead of propagating out of the event handler.
			CRSManagerLogger.getLogger().warning("Errore in firma: "+ex);
			ex.printStackTrace();
			
			String message = null;
			// LoadP11ModuleException provides its own detail through getErrMessage and its own
			// heading; other failures use getMessage, and a null message becomes "Errore
			// generico".
			if (ex instanceof LoadP11ModuleException){
				message = ((LoadP11ModuleException) ex).getErrMessage();
			}
			else{
				message = ex.getMessage();
			}
			if (message==null)
				message = "Errore generico";
				
			bottomLogoLabel.setVisible(false);
			if (ex instanceof LoadP11ModuleException){
				labelOKKOtextLine1.setText(LoadP11ModuleException.getDefaultMessage());
			}
			else
				labelOKKOtextLine1.setText("Errore durante la firma del documento");	
				
				
			labelKOimg.setVisible(true);
			labelOKKOtextLine1.setVisible(true);
			
			// A message longer than 40 characters is cut: a 55-character message shows its first
			// 40 characters followed by " ...", with the full text in the tooltip. On failure the
			// PIN row stays visible for a retry, and only its text is cleared.
			labelOKKOtextLine2.setToolTipText(null);
			if (message.length()>40){
				labelOKKOtextLine2.setText("Dettaglio: "+message.substring(0, 40) + " ...");
				labelOKKOtextLine2.setToolTipText(message);	
			}
			else 
				labelOKKOtextLine2.setText("Dettaglio: "+message);
			
			panelTooltipMessage = "Errore: "+message;
			
			labelOKKOtextLine2.setVisible(true);	
			pinField.setText("");				
		}
		finally {
			signPanel.setCursor(dumpedCursor);
			scs = null;
			// The PIN field is still visible only on the failure path, so failures are reported on
			// the PIN controls, while a success goes to tab 0 of the parent JTabbedPane with a
			// suffix appended.
			if (pinField.isVisible()){
				pinField.setToolTipText(panelTooltipMessage);
				pinInfoImageLabel.setToolTipText(panelTooltipMessage);
				pinInfoImageLabel.requestFocus();
				pinInfoImageLabel.requestFocusInWindow();
			}
			else if (signPanel.getParent() instanceof JTabbedPane){
				JTabbedPane jt = (JTabbedPane)signPanel.getParent();
				jt.setToolTipTextAt(0, panelTooltipMessage + " - Firma un documento");
				jt.getComponentAt(0).requestFocus();
			}
		}
	}
	
	/**
	 * Stores the full path before any shortening, so sign and the viewer always receive the
	 * complete name. It shortens the text the same way sign does, then shows the file name, PIN
	 * row and buttons. filename must not be null, because its length is read.
	 */
	public void setFilenameEnablePIN(String filename) {
		
		fileToSign = filename;
			
		if (filename.length() >= PanelUtils.getMaxMessageLength()){
			String outTooltip = filename;
			filename = filename.substring(filename.length() - PanelUtils.getMaxMessageLength() , filename.length());
			filename = "... "+filename;
			fileNameTextField.setToolTipText(outTooltip);
		}
		pinInfoImageLabel.setVisible(true);
		
		fileNameImageLabel.setVisible(false);
		fileNameTextField.setText(filename);
		fileNameTextField.setFont(new Font("Arial", Font.PLAIN, 12));
		fileNameTextField.setEnabled(true);
		fileNameTextField.setForeground(Color.black);
		fileNameTextField.setVisible(true);
		
		pinLabel.setEnabled(true);
		pinLabel.setVisible(true);
		
		bottomLogoLabel.setVisible(false);
		
		signButton.setVisible(true);
		viewDocumentButton.setVisible(true);
		
		pinField.setEnabled(true);
		pinField.setText("");
		pinField.setVisible(true);
		// Focus goes to the PIN field so that the user can type the PIN and press Enter without
		// clicking.
		pinField.requestFocusInWindow();
			
	}
	
	/**
	 * The local dumpedCursor hides the field of the same name. It is read while the pointer is
	 * over the file button, so the finally block brings back the hand cursor, and mouseExited
	 * later restores the field's value.
	 */
	private void selectFile() {
		Cursor dumpedCursor = signPanel.getCursor();
		File targetFile = null;
		try {
			
			signPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			
			// in order to clean from previous images and component displayed
			cleanPanel();

			// Single-file open dialog that lists hidden files and starts in the directory that
			// PanelUtils reads from properties.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileHidingEnabled(false);
			chooser.setCurrentDirectory(PanelUtils.getDirectoryFromProperties());
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setDialogTitle("Seleziona il documento da firmare");
			chooser.setBackground(new Color(130,152,180));
			chooser.setForeground(new Color(255,255,255));

			// Only an approved selection updates fileToSign and reveals the PIN row.
			if (chooser.showOpenDialog(signPanel.getParent()) == JFileChooser.APPROVE_OPTION) {
				targetFile = chooser.getSelectedFile();
				CRSManagerLogger.getLogger().info("selected: "+targetFile.toString());
				//enabled signButton and PIN field to insert
				setFilenameEnablePIN(targetFile.toString());
			}
			// The file is treated as already signed when it parses as CMSSignedData; in that case
			// the view button is hidden. A parse failure falls into the empty catch block and
			// leaves the button visible.
			try{
				new CMSSignedData(Utility.readFile(targetFile));
            	viewDocumentButton.setVisible(false);
            	CRSManagerLogger.getLogger().info("File already signed, preview disabled");
			}
			catch (Exception ex){
				// not a signed file: preview stays enabled
			}		
			
		} catch (Exception e) {
			// Logs the failure and returns; the finally block still restores the cursor.
			CRSManagerLogger.getLogger().warning("Error on file selection: "+e);
			return;
		} finally{
			// is in local
			signPanel.setCursor(dumpedCursor);
		}
	}
	
	/**
	 * Returns the panel to its no-file state and clears outcome text and tooltips. It also resets
	 * tab 0's tooltip, removing the prefix that sign adds, which is why the parent must be a
	 * JTabbedPane. fileToSign is left unchanged.
	 */
	public void cleanPanel() {
		
		pinInfoImageLabel.setVisible(false);
		pinInfoImageLabel.setToolTipText("");
		pinLabel.setVisible(false);
		pinField.setEnabled(false);
		pinField.setText("");
		pinField.setVisible(false);
		pinField.setToolTipText("");
		
		JTabbedPane jt = (JTabbedPane)signPanel.getParent();
		jt.setToolTipTextAt(0, "Firma un documento");
		
		viewDocumentButton.setVisible(false);
		signButton.setVisible(false);
		fileNameImageLabel.setVisible(true); // rimessa
		fileNameTextField.setVisible(false);
		labelOKKOtextLine1.setText("");
		labelOKKOtextLine1.setVisible(false);
		labelOKKOtextLine2.setText("");
		labelOKKOtextLine2.setVisible(false);
		labelOKimg.setVisible(false);
		labelKOimg.setVisible(false);
		bottomLogoLabel.setVisible(true);
	}
	
	// signs on the enter key
	public void keyPressed(KeyEvent e) {

		// Enter in the PIN field triggers the same sign call as the sign button; the listener is
		// registered only on pinField.
		int key = e.getKeyCode();
		if (key == KeyEvent.VK_ENTER) {
			String tmpPin = new String(pinField.getPassword());
			sign(tmpPin);
		}
	}
	
	
	/************************************************************
	 * Default abstract method
	 ************************************************************/
	/** Default abstract method **/
	public void keyReleased(KeyEvent e) {
	}
	
	/** Default abstract method **/
	public void keyTyped(KeyEvent e) {
	}
}
