/*
 * Builds and drives a Swing panel where the user picks a folder and signs the files in it with a
 * smart-card PIN. All components are final fields of one lazily created shared instance, and
 * createSignFolderPanel places them once in a GridBagLayout; after that the methods only toggle
 * visibility, text and tooltips. Choosing a folder runs selectFolder, then cleanPanel, a directory
 * chooser, checkFilesPresents and setFilenameEnablePIN, which stores the path and reveals the PIN
 * controls. Pressing Enter in the PIN field or the sign button calls sign, which validates the
 * PIN, calls SmartCardSignature.executeFromFolder and shows the outcome.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.CharController;
import it.selmelia.smartcard.LoadP11ModuleException;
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

/**
 * Implementa il pannello per la firma delle cartelle.
 **/

public class SignFolderPanel implements KeyListener {

	/**
	 * Field initializers run in declaration order, so this panel already exists when dumpedCursor
	 * below reads its cursor.
	 */
	private final JPanel signFolderPanel = new JPanel(); 
	
	private final JPasswordField pinField = new JPasswordField(8);
	private final JTextField fileNameTextField = new JTextField(20);
	  
	
	// bg is white;
	private final JLabel fileNameImageLabel = new JLabel(new ImageIcon(PanelUtils.SFONDO_FOLDER_PATH));
	
	private final JLabel pinInfoImageLabel = new JLabel(new ImageIcon(PanelUtils.SFONDO_PIN_INFO_PATH));
	
	private final JLabel pinLabel = new JLabel(new ImageIcon(PanelUtils.DIGITA_PIN_PATH));
	private final JLabel labelOKimg = new JLabel(new ImageIcon(PanelUtils.ICONA_VERDE_PATH));
	private final JLabel labelKOimg = new JLabel(new ImageIcon(PanelUtils.ICONA_ROSSA_PATH));
	private final JLabel bottomLogoLabel = new JLabel(new ImageIcon(PanelUtils.LOGO_PATH));
	
	private final  JLabel labelOKKOtextLine1 = new JLabel();
	private final  JLabel labelOKKOtextLine2 = new JLabel();
	/**
	 * Shared instance handed out by getInstance; null until the first call.
	 */
	private static SignFolderPanel instance = null;
	
	/**
	 * Full, untruncated path of the chosen folder, set by setFilenameEnablePIN and read by sign;
	 * it stays null until a folder with files has been chosen.
	 */
	private String directoryToSign = null;
	
	// the panel's default cursor, restored after hand/wait cursors
	Cursor dumpedCursor = signFolderPanel.getCursor();
	
	/**
	 * Outcome text written by sign on success or failure and read in its finally block; it keeps
	 * the previous value between calls.
	 */
	private String panelTooltipMessage = "";
	
	/// our 'Execute' button
	final JButton signButton = new JButton(new ImageIcon(PanelUtils.ESEGUI_PATH));
	
	/// the border for the components
	private static Border whiteline = BorderFactory.createLineBorder(Color.white);
	
	/**
	 * @return istanza del panel.
	 */
	public static SignFolderPanel getInstance(){
		// Creates the instance on the first call and returns that same object on every later call.
		if (instance==null)
			instance = new SignFolderPanel();
		return instance;
	}

	/**
	 * Crea il pannello.
	 */
	protected JPanel createSignFolderPanel() throws Exception {
		
		//focus NONE
		UIManager.put("Button.focus",Color.white);
		
		signFolderPanel.setBackground(Color.white); 
		
		// using a grid of 14x17
		signFolderPanel.setLayout(new GridBagLayout());
		// One constraints object is reused for every add, so any field not reassigned before an
		// add keeps whatever earlier code left in it.
		GridBagConstraints c = new GridBagConstraints();    
		
		
		// text pin box.
		pinField.setEnabled(false);
		pinField.setBackground(Color.white);
		pinField.setColumns(8);
		
		pinField.setBorder(whiteline);
		// Lets keyPressed start signing when Enter is pressed inside the PIN field.
		pinField.addKeyListener(this);
		pinField.setHorizontalAlignment(SwingConstants.CENTER);
		
		pinLabel.setFont(new Font("Arial",Font.BOLD,12));
		pinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// The PIN label and field start disabled and, further down, hidden; setFilenameEnablePIN
		// turns them on once a valid folder is chosen.
		pinLabel.setEnabled(false);
		
		// filling the grid
		// line 1 space
		PanelUtils.addVoidLabel(signFolderPanel,c,0,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,1,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,2,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,3,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,4,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,5,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,6,0,1);
		
		PanelUtils.addVoidLabel(signFolderPanel,c,7,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,8,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,9,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,10,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,11,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,12,0,1);
		PanelUtils.addVoidLabel(signFolderPanel,c,13,0,1);
		
		// line 2 space
		PanelUtils.addVoidLabel(signFolderPanel,c,0,1,14);
		// line 3 space
		PanelUtils.addVoidLabel(signFolderPanel,c,0,2,14);
		
		// label image
		fileNameImageLabel.setBackground(Color.white);
		fileNameImageLabel.setBorder(whiteline);
		
		fileNameTextField.setVisible(true);		
		// The folder image and the folder-name text field are both placed in cell (0,3) across all
		// 14 columns; only one is visible at a time, swapped by setFilenameEnablePIN,
		// checkFilesPresents and cleanPanel.
		c.gridwidth = 14;
		c.gridx = 0;
		c.gridy = 3;
		signFolderPanel.add(fileNameImageLabel,c);
		
		// resetting the visibility of the label text field
		fileNameTextField.setVisible(false);	
		fileNameTextField.setBackground(Color.white);
		fileNameTextField.setBorder(whiteline);
		fileNameTextField.setHorizontalAlignment(SwingConstants.CENTER);
		fileNameTextField.setEditable(false);
		
		c.gridwidth = 14;
		c.gridx = 0;
		c.gridy = 3;
		signFolderPanel.add(fileNameTextField,c);
		
		// select file
		JButton btnSelectFile = new JButton(new ImageIcon(PanelUtils.SFOGLIA_PATH));   
		btnSelectFile.setToolTipText("Seleziona la cartella con i documenti da firmare");	 
		btnSelectFile.setBackground(Color.white);
		btnSelectFile.setBorder(whiteline);
		btnSelectFile.setForeground(Color.white);
		btnSelectFile.setMargin(new Insets(0,0,0,0));
		btnSelectFile.setBorderPainted(false);
		btnSelectFile.setContentAreaFilled(false);
		btnSelectFile.setOpaque(true);
		
		
		// changing the mouse's pointer once over the button
		btnSelectFile.addMouseListener(new MouseAdapter() {
		    public void mouseEntered(MouseEvent evt) {
		    	signFolderPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		    }

		    public void mouseExited(MouseEvent evt) {    
		    	signFolderPanel.setCursor(dumpedCursor);
		    }

			public void mousePressed(MouseEvent evt) {
				
			}
			public void mouseReleased(MouseEvent evt) {
				
			}
		  });
			
		// Clicking the browse button opens the folder chooser through selectFolder.
		btnSelectFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectFolder();
            }
           
        });
		
	
		// From here on fill stays HORIZONTAL for later adds unless it is reassigned.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridwidth = 12;
		c.gridy = 4;
		signFolderPanel.add(btnSelectFile,c);
		
		
		// line 5 space
		PanelUtils.addVoidLabel(signFolderPanel,c,0,5,14);
		// pin info label (line 6)
		pinInfoImageLabel.setVisible(false);
		// The PIN info image stays hidden until a folder is accepted, then carries the outcome
		// tooltip and takes focus after a failed attempt.
		pinInfoImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		c.gridwidth = 12;
		c.gridx = 1;
		c.gridy = 6;
		signFolderPanel.add(pinInfoImageLabel,c);
		
		// pin label and pin field in line 7 of grid
		c.gridwidth = 1;
		// Row 7 holds the PIN label in column 4, the two-column PIN field at column 5 and the sign
		// button at column 8.
		c.gridx = 4;
		c.gridy = 7;
	
		// setting pin label invisible
		pinLabel.setVisible(false);	
		pinField.setHorizontalAlignment(SwingConstants.LEFT);
		// added
		signFolderPanel.add(pinLabel,c);
		
	
		
		c.gridwidth = 2;
		c.gridx = 5;
		c.gridy = 7;

		// setting pin field invisible
		pinField.setVisible(false);
		pinField.setHorizontalAlignment(SwingConstants.LEFT);
		// added
		signFolderPanel.add(pinField,c);
		
		
		// the sign button must be invisible
		signButton.setBackground(Color.white);
		signButton.setBorder(whiteline);
		signButton.setForeground(Color.black);
		signButton.setToolTipText("Firma i documenti nella cartella");
		signButton.setMargin(new Insets(0,0,0,0));
		signButton.setOpaque(true);
		signButton.setVisible(false);
		signButton.setIgnoreRepaint(true);
		signButton.addMouseListener(new MouseAdapter() {
		    public void mouseEntered(MouseEvent evt) {
		    	signFolderPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		    }

		    public void mouseExited(MouseEvent evt) {    
		    	signFolderPanel.setCursor(dumpedCursor);
		    }

		    public void mousePressed(MouseEvent evt) {
				
			}
			public void mouseReleased(MouseEvent evt) {
				
			}
		  });
			
		
		// button listener 
		signButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// PIN field controller
            	String tmpPin = new String(pinField.getPassword());
            	// Both this button and the Enter key in keyPressed pass the field's current text
            	// to sign, which does all validation.
            	sign(tmpPin);
            }
           
        });
				
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1; 
		c.gridx = 8;
		c.gridy = 7;
		signFolderPanel.add(signButton,c);
	
		PanelUtils.addVoidLabel(signFolderPanel,c,0,8,14);
		
		
		// immagine OK to be added (when needed) in line 11 of grid
		labelOKimg.setVisible(false);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridy = 11;
		// The OK and KO icons share cell (1,11) and are shown one at a time; weightx 0.5 applies
		// only to the OK icon, since it is set back to 0.0 before the KO icon and keeps that value
		// for every later add.
		c.weightx = 0.5;		
		signFolderPanel.add(labelOKimg,c);
		
				
		// immagine KO to be added (when needed) in line 11 of grid
		labelKOimg.setVisible(false);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;	
		c.weightx = 0.0;
		c.gridx = 1;
		c.gridy = 11;
	
		signFolderPanel.add(labelKOimg,c);
		
		// descriptive error/success text to be added in line 11 of grid
		labelOKKOtextLine1.setVisible(false);
		labelOKKOtextLine1.setFont(new Font("Arial",Font.PLAIN,12));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 13;
		c.gridx = 2;
		c.gridy = 11;
				
		signFolderPanel.add(labelOKKOtextLine1,c);
		
		// descriptive error/success text to be added in line 12 of grid
		labelOKKOtextLine2.setVisible(false);
		labelOKKOtextLine2.setFont(new Font("Arial",Font.PLAIN,12));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 13;
		c.gridx = 2;
		c.gridy = 12;
				
		signFolderPanel.add(labelOKKOtextLine2,c);
		
		// line 13
		PanelUtils.addVoidLabel(signFolderPanel,c,0,13,14);
		
		
		// logo label (line 14)
		PanelUtils.addLogoLabel(signFolderPanel,c,10,14,4,bottomLogoLabel);	
		
        // line 15 - 16
		PanelUtils.addVoidLabel(signFolderPanel,c,0,15,14);
		PanelUtils.addVoidLabel(signFolderPanel,c,0,16,14);
						
		// returning the fill panel
		return this.signFolderPanel;
		
	}
	
	
	/**
	 * Controlla se il PIN inserito sia nei limiti accettati. 
	 * Controlla se le 'stringhe' sono caratteri o numeri.
	 * La firma viene effettuata.
	 */
	private void sign(String pin){
		// check the PIN length
		if (pin.length() >= 5 && pin.length() <= 8){
			// check digits for pin values.
			if (CharController.check(pin)){
				
				// sign the folder 
				signFolderPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				
				// The signer is created inside the try, so a failure while building it reaches the
				// same error display as a failure while signing.
				SmartCardSignature scs = null;
				try {
					scs = new SmartCardSignature();	
					// Uses directoryToSign as stored by setFilenameEnablePIN; anything thrown
					// here, errors included, goes to the Throwable handler below.
					scs.executeFromFolder(pin,directoryToSign);
					
					bottomLogoLabel.setVisible(false);
					labelOKKOtextLine1.setText("Il file sono stati firmati e salvati in:");
					panelTooltipMessage = "I file sono stati firmati";
					
					labelOKimg.setVisible(true);
					labelKOimg.setVisible(false);
					labelOKKOtextLine1.setVisible(true);
					
					
					// 2nd line is the name of the folder, truncated
					
					String outFilename = directoryToSign;
					
					// Long paths keep only their tail: if getMaxMessageLength returned 30, a
					// 50-character path would show "... " plus its last 30 characters, with the
					// full path kept in the tooltip.
					labelOKKOtextLine2.setToolTipText(null);
					if (outFilename.length() >= PanelUtils.getMaxMessageLength()){
						String outTooltip = outFilename;
						outFilename = outFilename.substring(outFilename.length()-PanelUtils.getMaxMessageLength(),outFilename.length());
						outFilename = "... "+outFilename;
						labelOKKOtextLine2.setToolTipText(outTooltip);
					}
					
					labelOKKOtextLine2.setText(outFilename);
					labelOKKOtextLine2.setVisible(true);
					
					fileNameTextField.setVisible(false);
					fileNameImageLabel.setVisible(true);
					
					// The PIN is cleared and the PIN controls are hidden on success, so the
					// finally block takes the tabbed-pane branch and a new signature needs a fresh
					// folder selection.
					pinField.setText("");
					
					pinField.setVisible(false);
					pinLabel.setVisible(false);
					signButton.setVisible(false);
					pinInfoImageLabel.setVisible(false);		
					
				}catch (Throwable ex){
					// Catches Throwable, so errors as well as exceptions end in the on-screen KO
					// message instead of leaving the event thread.
					CRSManagerLogger.getLogger().warning(
							"Errore in firma cartella: "+ex);
					
					ex.printStackTrace();
					
					// LoadP11ModuleException supplies its text through getErrMessage, other
					// throwables through getMessage; a null result becomes "Errore generico".
					String message = null;
					// get the error message from the exception
					if(ex instanceof LoadP11ModuleException)
						message = ((LoadP11ModuleException)ex).getErrMessage();
					else message = ex.getMessage();
					
					if (message == null) message = "Errore generico";
					
					bottomLogoLabel.setVisible(false);
					
					if(ex instanceof LoadP11ModuleException)
						labelOKKOtextLine1.setText(LoadP11ModuleException.getDefaultMessage());
					else 
						labelOKKOtextLine1.setText("Attenzione: non e' stato possibile firmare il file");
					
					labelOKimg.setVisible(false);
					labelKOimg.setVisible(true);
					labelOKKOtextLine1.setVisible(true);
					
					// Messages longer than 45 characters are cut: a 60-character message shows its
					// first 45 characters plus " ...", and the full text goes in the tooltip; one
					// of exactly 45 characters is shown whole.
					labelOKKOtextLine2.setToolTipText(null);
					if (message.length() > 45){
						labelOKKOtextLine2.setText(message.substring(0,45) + " ...");
						labelOKKOtextLine2.setToolTipText(message);
					}
					else labelOKKOtextLine2.setText(message);
					
					panelTooltipMessage = "Errore durante la firma di "+message;
					
					labelOKKOtextLine2.setVisible(true);
					
					// The PIN field stays visible after a failure, so the user can type the PIN
					// again for the same folder.
					pinField.setText("");
					pinField.requestFocusInWindow();
				}// end exception
				finally {// to be done in any case
					// The default cursor comes back whether signing succeeded or failed.
					signFolderPanel.setCursor(dumpedCursor);
					scs = null;
					
					// PIN controls are still visible only after a failure, so the outcome goes to
					// the PIN tooltips; after a success it goes to the tooltip of tab index 1 when
					// the panel sits in a JTabbedPane.
					if (pinField.isVisible()){
						pinField.setToolTipText(panelTooltipMessage);
						
						pinInfoImageLabel.setToolTipText(panelTooltipMessage); 
						pinInfoImageLabel.requestFocus();
						pinInfoImageLabel.requestFocusInWindow();	
					}
					else
						if (signFolderPanel.getParent() instanceof JTabbedPane){
							JTabbedPane jt = (JTabbedPane) signFolderPanel.getParent();
							jt.setToolTipTextAt(1,panelTooltipMessage+" - Firma i documenti nella cartella");
							jt.getComponentAt(1).requestFocus();	
						}
					
				}
				
			}else{
				// Reached when the length is between 5 and 8 but CharController.check rejects the
				// PIN; the KO icon and the numeric-only message are shown and the field is cleared
				// for a new try.
				bottomLogoLabel.setVisible(false);
				labelOKimg.setVisible(false);
				labelKOimg.setVisible(true);
				
				labelOKKOtextLine1.setText("Per il PIN sono ammessi solo valori numerici.");
				labelOKKOtextLine1.setVisible(true);
				labelOKKOtextLine2.setVisible(false);
				pinField.setText("");
				pinField.requestFocusInWindow();
			}
		}else{
			// Reached for lengths outside 5 to 8, including an empty field: "1234" (4) and
			// "123456789" (9) both land here, while "12345" and "12345678" pass on to the
			// character check.
			bottomLogoLabel.setVisible(false);
			labelOKimg.setVisible(false);
			labelKOimg.setVisible(true);
			
			labelOKKOtextLine1.setText("Il PIN deve avere una lunghezza da 5 ad 8 caratteri.");
			labelOKKOtextLine1.setVisible(true);
			labelOKKOtextLine2.setVisible(false);
			
			pinField.setText("");
			pinField.requestFocusInWindow();					
		}
	} // end sign()
	
	/**
	 * Gestisce la preattivazione del panel qualora il nome del file e' corretto.
	 * @param filename la cartella da firmare
	 */
	public void setFilenameEnablePIN(String filename){
		// The full path is saved before the displayed text may be shortened, so sign always
		// receives the untruncated folder.
		directoryToSign = filename;
				
		// Same tail-truncation as in sign: the field shows "... " plus the last
		// getMaxMessageLength characters, with the full path as its tooltip.
		if (filename.length() >= PanelUtils.getMaxMessageLength()){
			String outTooltip = filename;
			filename = filename.substring(filename.length()-PanelUtils.getMaxMessageLength(),filename.length());
			filename = "... "+filename;
			fileNameTextField.setToolTipText(outTooltip);
		}
			
		pinInfoImageLabel.setVisible(true);
		fileNameImageLabel.setVisible(false);
		
		fileNameTextField.setText(filename);
		fileNameTextField.setFont(new Font("Arial",Font.PLAIN,12));
			
		fileNameTextField.setEnabled(true);
		fileNameTextField.setForeground(Color.black);
		fileNameTextField.setVisible(true);
			
			
		// Reveals and enables the PIN label, field and sign button, hides the logo and puts focus
		// in the emptied PIN field, ready for Enter or a button click.
		pinLabel.setEnabled(true);
		pinLabel.setVisible(true);
			
		bottomLogoLabel.setVisible(false);
		signButton.setVisible(true);	
		pinField.setEnabled(true);
		pinField.setText("");	
		pinField.setVisible(true);
		pinField.requestFocusInWindow();
	} // end setFilenameEnablePIN()
	
	
	
	/**
	 * Seleziona il nome della cartella.
	 */
	
	private void selectFolder(){
		try {
			// The wait cursor covers the whole selection, including the modal chooser, and the
			// finally block restores it even if something throws.
			signFolderPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			
			// Clears any earlier result or PIN entry before the chooser opens, so cancelling
			// leaves the panel in its initial state.
			cleanPanel();
			
			JFileChooser chooser = new JFileChooser();
			chooser.setFileHidingEnabled(false); 
	
			// The chooser starts in the directory given by PanelUtils.getDirectoryFromProperties
			// and accepts a single directory only; hidden files are listed.
			chooser.setCurrentDirectory(PanelUtils.getDirectoryFromProperties());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setDialogTitle("Seleziona la cartella coi documenti");
	
			chooser.setBackground(new Color(130,152,180));
			chooser.setForeground(new Color(255,255,255));
	
			int returnVal = chooser.showOpenDialog(signFolderPanel.getParent());
			
			
			// Only an approved choice goes on; a cancelled dialog changes nothing more.
			if(returnVal == JFileChooser.APPROVE_OPTION) {
			    File targetDirectory = chooser.getSelectedFile();
			    
			    CRSManagerLogger.getLogger().info("selected: "+targetDirectory.toString());
			   
			    // The PIN controls are enabled only if the folder directly contains at least one
			    // regular file.
			    if(this.checkFilesPresents(targetDirectory)){
			    
			    	// active the button to folder signature 
			    	this.setFilenameEnablePIN(targetDirectory.toString());
			    } 
			    	
			}
		}catch(Exception e){
			// Exceptions during selection, including any from cleanPanel, are logged as warnings
			// and otherwise leave the panel as it is.
			CRSManagerLogger.getLogger().warning(
					"Error on dir selection: "+e);  
		}finally {
			signFolderPanel.setCursor(dumpedCursor);
		}
		
	}
	
	/**
	 * Returns true as soon as one direct entry is a regular file; subfolders are not searched, so
	 * a folder holding only subfolders counts as empty. On false it shows the path and the
	 * empty-folder message with the KO icon, leaving the PIN controls hidden.
	 */
	private boolean checkFilesPresents(File targetDirectory){
		
		boolean check = false;
		File[] files = targetDirectory.listFiles();
		// listFiles returns null when the directory can't be read
		if (files != null && files.length != 0){
			for(int i = 0; i <files.length; i++){
				File tmp = files[i];
				if (tmp.isFile()) {
					check = true;
					break;
				
				}
			}
		}else check = false;
		
		if (!check){
			CRSManagerLogger.getLogger().info("0 files in "+targetDirectory.getAbsolutePath());
			
			// Long paths are shortened to their last getMaxMessageLength characters behind "... ",
			// with the full path in the tooltip.
			if (targetDirectory.getAbsolutePath().length() >= PanelUtils.getMaxMessageLength()){
				String outTooltip = targetDirectory.getAbsolutePath();
				String _targetDirectory = targetDirectory.getAbsolutePath().substring(targetDirectory.getAbsolutePath().length()-PanelUtils.getMaxMessageLength(),targetDirectory.getAbsolutePath().length());
				_targetDirectory = "... "+_targetDirectory;
				fileNameTextField.setText(_targetDirectory);
				fileNameTextField.setToolTipText(outTooltip);
			}
			else 
				fileNameTextField.setText(targetDirectory.getAbsolutePath());
		
			fileNameImageLabel.setVisible(false);
			fileNameTextField.setFont(new Font("Arial",Font.PLAIN,12));
		
			fileNameTextField.setEnabled(true);
			fileNameTextField.setForeground(Color.black);
			fileNameTextField.setVisible(true);
			
			bottomLogoLabel.setVisible(false);
		
			labelOKKOtextLine1.setText("La cartella selezionata e' vuota.");
			labelOKKOtextLine1.setVisible(true);
		
			labelKOimg.setVisible(true);
		}
		return check;
	}
	
	
	
	
	
	
	/**
	 * Pulisce il pannello.
	 */
	
	public void cleanPanel(){
		// Puts the panel back to its initial look: PIN controls hidden and disabled, folder image
		// shown, messages and icons cleared, logo shown; directoryToSign is left unchanged.
		pinInfoImageLabel.setToolTipText("");
		pinInfoImageLabel.setVisible(false);
		
		pinLabel.setVisible(false);
		pinField.setEnabled(false);
		
		pinField.setText("");
		pinField.setVisible(false);
		pinField.setToolTipText("");
		
		
		// The parent is cast to JTabbedPane, so this requires the panel to be inside a tabbed
		// pane; the tooltip of tab index 1 gets its default text back.
		JTabbedPane jt = (JTabbedPane) signFolderPanel.getParent();
		jt.setToolTipTextAt(1,"Firma i documenti nella cartella");
		
		fileNameImageLabel.setVisible(true);
		fileNameTextField.setVisible(false);
		labelOKKOtextLine1.setText("");
		
		labelOKKOtextLine1.setVisible(false);
		labelOKKOtextLine2.setText("");
		
		labelOKKOtextLine2.setVisible(false);
		labelOKimg.setVisible(false);
		labelKOimg.setVisible(false);
				
		signButton.setVisible(false);
		bottomLogoLabel.setVisible(true);
		
	}

	/**
	 * Verifica quando nel PINFIELD si preme il tasto Invio per eseguire la firma
	 * 
	 */
	public void keyPressed(KeyEvent e) {
		// Only Enter starts signing; other keys are ignored, and keyReleased and keyTyped are left
		// empty because KeyListener requires them.
		int key = e.getKeyCode();
	    if (key == KeyEvent.VK_ENTER) {
	    	// PIN field controller
	    	String tmpPin = new String(pinField.getPassword());
	    	sign(tmpPin);
	    }	
	}
	
	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	} 
	

}
