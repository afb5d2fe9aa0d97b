/*
 * Edits the program's saved settings in a non-modal dialog: the PKCS#11 library path, the
 * preferred documents directory, the HTTP proxy host, port and credentials, and three on/off
 * options. A static block loads the settings once into a Properties object shared by all
 * instances. The constructor copies those values into the fields and checkboxes, lays them out on
 * a GridBag grid and shows the dialog. Browse buttons fill the path fields through file choosers,
 * and the proxy checkbox enables or disables the proxy fields. Only the save button writes every
 * field back into the Properties, stores them to the settings file and closes the dialog.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class EditConfPanel extends WindowAdapter implements ActionListener,ItemListener {
	
	/**
	 * Keys in the settings file; each one pairs with one field below, read in the constructor and
	 * written back in actionPerformed.
	 */
	private static final  String FILE_CHOOSER_DIRECTORY="file.chooser.directory";
	private static final  String PATH_LIBRARY="path.library";
	private static final  String SIGN_CADES="sign.cades";
	private static final  String PROXY_ENABLED="proxy.enabled";
	private static final  String PROXY_PORT="proxy.port";
	private static final  String PROXY_HOST="proxy.host";
	private static final  String PROXY_USERNAME="proxy.username";
	private static final  String PROXY_PASSWORD="proxy.password";
	private static final  String AUTO_UPDATE="auto.update";
	private static final  String AUTO_UPDATE_CA="auto.update.ca";
	/**
	 * Shown with the save icon; clicking it is the only path that writes the settings and then
	 * closes the dialog.
	 */
	private JButton closeButton = new JButton(new ImageIcon(PanelUtils.SALVA_PATH));
	private JDialog dialog;
	/**
	 * Static, so every EditConfPanel shares one Properties object, loaded once when the class is
	 * initialised; edits reach it only when actionPerformed copies them in.
	 */
	private static Properties property = null;
	private final JLabel proxyHostLabel=new JLabel("host:  ");
	final JLabel proxyPortLabel=new JLabel("porta:  ");
	final JLabel autenticazioneLabel=new JLabel("autenticazione");
	final JLabel proxyUserLabel=new JLabel("utente:  ");
	final JLabel proxyPasswordLabel=new JLabel("password:  ");
	private final JTextField proxyPortTf = new JTextField(10);
	private final JTextField pathLibraryTf = new JTextField(20);
	private final JTextField pathDirLabelTf = new JTextField(20);
	private final JTextField proxyHostTf = new JTextField(10);
	private final JPasswordField proxyPasswordTf=new JPasswordField(10);
	private final JTextField proxyUsernameTf=new JTextField(10);
	private final JCheckBox update = new JCheckBox("Ricerca e scarica automaticamente aggiornamenti");
	private final JCheckBox updateCA = new JCheckBox("Aggiorna automaticamente elenco C.A. attendibili CNS");
	private final JCheckBox cades = new JCheckBox("Utilizza il formato di firma elettronica avanzata");
	private final JCheckBox proxyEnabled = new JCheckBox("Abilita e configura il proxy HTTP");
	JPanel content  = new JPanel(new GridBagLayout());

	static{
		// If loading throws, the warning is logged and property stays null.
		try {
			property = PropertiesUtil.getProperties();
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error loading crsManager.properties: "+e.toString());
		}
	}
	
	/**
	 * Builds and shows the dialog; owner is the parent frame. Because the dialog is non-modal, the
	 * constructor returns while it is still open, and the settings change only later, when the
	 * save button is pressed.
	 */
	public EditConfPanel(JFrame owner){
		super();
		closeButton.addActionListener(this);
		Border whiteline = BorderFactory.createLineBorder(Color.white);
		closeButton.setBackground(Color.white);
		closeButton.setBorder(whiteline);
		closeButton.setForeground(Color.white);
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		closeButton.setToolTipText("Salva le preferenze");
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setOpaque(true);
		GridBagConstraints c = new GridBagConstraints();
		content.setBackground(Color.white);	
		// These calls pass row 0 and columns 0 to 7 with a width of 1 each, matching the width-8
		// rows used as separators further down.
		PanelUtils.addVoidLabel(content, c, 0, 0,1);
		PanelUtils.addVoidLabel(content, c, 1, 0,1);
		PanelUtils.addVoidLabel(content, c, 2, 0,1);
		PanelUtils.addVoidLabel(content, c, 3, 0,1);
		PanelUtils.addVoidLabel(content, c, 4, 0,1);
		PanelUtils.addVoidLabel(content, c, 5, 0,1);
		PanelUtils.addVoidLabel(content, c, 6, 0,1);
		PanelUtils.addVoidLabel(content, c, 7, 0,1);
		JLabel pathLabel = new JLabel("Percorso del modulo crittografico PKCS#11:");
	    pathLabel.setFont(new Font("Arial", Font.BOLD, 11));
		pathLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		content.add(pathLabel,c);
		//JTextField
		pathLibraryTf.setFont(new Font("Arial", Font.PLAIN, 11));
		pathLibraryTf.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 5;
		c.gridx = 1;
		c.gridy = 2;
		// Pre-filled from the shared settings; whatever the user then types is written back only
		// by the save button.
		pathLibraryTf.setText(property.getProperty(PATH_LIBRARY));
		content.add(pathLibraryTf,c);
		//Button per Browse
		JButton btnSelectLib = new JButton(new ImageIcon(PanelUtils.BROWSE_BUTTON_PATH));
		btnSelectLib.setHorizontalAlignment(SwingConstants.CENTER);
		btnSelectLib.setBackground(Color.white);
		btnSelectLib.setBorder(whiteline);
		btnSelectLib.setForeground(Color.white);
		btnSelectLib.setMargin(new Insets(0, 0, 0, 0));
		btnSelectLib.setBorderPainted(false);
		btnSelectLib.setContentAreaFilled(false);
		btnSelectLib.setOpaque(true);
		//	add the listener to the browse button
		btnSelectLib.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				// Fills pathLibraryTf from a file chooser; it does not touch property.
				selectLibrary();
			}
		});
		// Since c is reused, fill HORIZONTAL set here stays in effect for every component added
		// after this one, so the later fields, checkboxes and the save button stretch to their
		// cell width.
		c.fill =GridBagConstraints.HORIZONTAL;
		c.gridx = 6;
		c.gridwidth = 1;
		c.gridy = 2;
		content.add(btnSelectLib,c);
		// Row 3 is passed with a width of 8, between the library group and the directory group.
		PanelUtils.addVoidLabel(content, c, 0, 3,8);
		
		
		//Label1
		JLabel pathDirLabel = new JLabel("Directory preferita per i propri documenti:");
		pathDirLabel.setFont(new Font("Arial", Font.BOLD, 11));
		pathDirLabel.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 5;
		c.gridx = 1;
		c.gridy = 4;
		c.anchor = GridBagConstraints.EAST;
		content.add(pathDirLabel,c);
		//JTextField
		pathDirLabelTf.setFont(new Font("Arial", Font.PLAIN, 11));
		pathDirLabelTf.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 5;
		c.gridx = 1;
		c.gridy = 5;
		pathDirLabelTf.setText(property.getProperty(FILE_CHOOSER_DIRECTORY));
		content.add(pathDirLabelTf,c);
		//Button per Browse
		JButton btnSelectFile = new JButton(new ImageIcon(PanelUtils.BROWSE_BUTTON_PATH));
		btnSelectFile.setHorizontalAlignment(SwingConstants.CENTER);
		btnSelectFile.setBackground(Color.white);
		btnSelectFile.setBorder(whiteline);
		btnSelectFile.setForeground(Color.white);
		btnSelectFile.setMargin(new Insets(0, 0, 0, 0));
		btnSelectFile.setBorderPainted(false);
		btnSelectFile.setContentAreaFilled(false);
		btnSelectFile.setOpaque(true);
		//	add the listener to the browse button
		btnSelectFile.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				// Fills pathDirLabelTf from a directory chooser; it does not touch property.
				selectDir();
			}
		});
		c.fill =GridBagConstraints.HORIZONTAL;
		c.gridx = 6;
		c.gridwidth = 1;
		c.gridy = 5;
		content.add(btnSelectFile,c);
		PanelUtils.addVoidLabel(content, c, 0, 6,8);
		
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 7;
		proxyEnabled.setFont(new Font("Arial", Font.BOLD, 11));
		proxyEnabled.setBackground(Color.white);
		proxyEnabled.setBorder(whiteline);
		
		// A missing proxy.enabled key makes getProperty return null, so equalsIgnoreCase throws
		// and the catch treats it as off. For example, "TRUE" selects the box and enables the
		// proxy fields, while "yes" or a missing key leaves them disabled.
		try {
			if(property.getProperty(PROXY_ENABLED).equalsIgnoreCase("true")){
				proxyEnabled.setSelected(true);
				enableProxy(true);
			}else{
				proxyEnabled.setSelected(false);
				enableProxy(false);
			}
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning(e.getMessage());
			proxyEnabled.setSelected(false);
			enableProxy(false);
		}
		// The listener is added after the initial setSelected, so the starting state comes from
		// the explicit enableProxy calls above rather than from an item event.
		proxyEnabled.addItemListener(this);
		content.add(proxyEnabled,c);
		
		// host
		proxyHostLabel.setFont(new Font("Arial", Font.BOLD, 11));
		proxyHostLabel.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 8;
		c.anchor = GridBagConstraints.EAST;
		content.add(proxyHostLabel,c);
		//-------------------------------------------------
		proxyHostTf.setFont(new Font("Arial", Font.PLAIN, 11));
		proxyHostTf.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 1;
		c.gridx = 4;
		c.gridy = 8;
		proxyHostTf.setText(property.getProperty(PROXY_HOST));
		content.add(proxyHostTf,c);
		
		// porta
		proxyPortLabel.setFont(new Font("Arial", Font.BOLD, 11));
		proxyPortLabel.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 9;
		c.anchor = GridBagConstraints.EAST;
		content.add(proxyPortLabel,c);
		proxyPortTf.setFont(new Font("Arial", Font.PLAIN, 11));
		proxyPortTf.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 1;
		c.gridx = 4;
		c.gridy = 9;
		proxyPortTf.setText(property.getProperty(PROXY_PORT));
		content.add(proxyPortTf,c);
		
		// autenticazione
		autenticazioneLabel.setFont(new Font("Arial", Font.BOLD, 11));
		autenticazioneLabel.setHorizontalAlignment(SwingConstants.CENTER);
		c.gridwidth = 2;
		c.gridx = 3;
		c.gridy = 10;
		c.anchor = GridBagConstraints.EAST;
		content.add(autenticazioneLabel,c);
		
		// user
		proxyUserLabel.setFont(new Font("Arial", Font.BOLD, 11));
		proxyUserLabel.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 11;
		c.anchor = GridBagConstraints.EAST;
		content.add(proxyUserLabel,c);
		proxyUsernameTf.setFont(new Font("Arial", Font.PLAIN, 11));
		proxyUsernameTf.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 1;
		c.gridx = 4;
		c.gridy = 11;
		proxyUsernameTf.setText(property.getProperty(PROXY_USERNAME));
		content.add(proxyUsernameTf,c);
		
		// password
		proxyPasswordLabel.setFont(new Font("Arial", Font.BOLD, 11));
		proxyPasswordLabel.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 12;
		c.anchor = GridBagConstraints.EAST;
		content.add(proxyPasswordLabel,c);
		proxyPasswordTf.setFont(new Font("Arial", Font.PLAIN, 11));
		proxyPasswordTf.setHorizontalAlignment(SwingConstants.LEFT);
		c.gridwidth = 1;
		c.gridx = 4;
		c.gridy = 12;
		// The stored password is shown in the field and is read back through getPassword when
		// saving.
		proxyPasswordTf.setText(property.getProperty(PROXY_PASSWORD));
		content.add(proxyPasswordTf,c);
		
		PanelUtils.addVoidLabel(content, c, 0, 13,8);
		
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 14;
		cades.setFont(new Font("Arial", Font.BOLD, 11));
		cades.setBackground(Color.white);
		cades.setBorder(whiteline);
		// Same rule as the proxy checkbox: only a value equal to "true", ignoring case, selects
		// it; any other value or a missing key leaves it unselected.
		try {
			if(property.getProperty(SIGN_CADES).equalsIgnoreCase("true")){
				cades.setSelected(true);
			}else{
				cades.setSelected(false);
			}
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning(e.getMessage());
			cades.setSelected(false);
		}
		// This checkbox also notifies itemStateChanged, which only re-applies the proxy checkbox
		// state, so toggling it changes nothing else until save.
		cades.addItemListener(this);
		content.add(cades,c);
		
		
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 15;
		updateCA.setFont(new Font("Arial", Font.BOLD, 11));
		updateCA.setBackground(Color.white);
		updateCA.setBorder(whiteline);
		try {
			if(property.getProperty(AUTO_UPDATE_CA).equalsIgnoreCase("true")){
				updateCA.setSelected(true);
			}else{
				updateCA.setSelected(false);
			}
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning(e.getMessage());
			updateCA.setSelected(false);
		}
		updateCA.addItemListener(this);
		content.add(updateCA,c);
		
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 16;
		update.setFont(new Font("Arial", Font.BOLD, 11));
		update.setBackground(Color.white);
		update.setBorder(whiteline);
		try {
			if(property.getProperty(AUTO_UPDATE).equalsIgnoreCase("true")){
				update.setSelected(true);
			}else{
				update.setSelected(false);
			}
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning(e.getMessage());
			update.setSelected(false);
		}
		update.addItemListener(this);
		content.add(update,c);
		
		// Row 17 separates the checkboxes from the save button below, and row 19 follows it.
		PanelUtils.addVoidLabel(content, c, 0, 17,8);
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 18;
		content.add(closeButton, c );
		PanelUtils.addVoidLabel(content, c, 0, 19,8);
		// Non-modal dialog on the given owner; the window returned by PanelUtils.center is cast
		// back and kept, so disposeDialog closes that object.
		dialog = new JDialog(owner);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setTitle("Configurazione CRS Manager");
		dialog.setContentPane(content);
		dialog.setResizable(false);
		dialog.pack();
		dialog=(JDialog)PanelUtils.center(dialog);
		dialog.setVisible(true);
		
	}
	/**
	 * Closes only this dialog and saves nothing, so edits made without pressing the save button
	 * are dropped.
	 */
	public void disposeDialog(){
		dialog.dispose();
		CRSManagerLogger.getLogger().info("dialog dispose");
		
	}
	
	public void windowClosing(WindowEvent e) {
		disposeDialog();
		
	}
	
	/**
	 * Copies every text field into property exactly as typed, empty strings included, and turns
	 * each checkbox into the string "true" or "false".
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==closeButton){
			CRSManagerLogger.getLogger().info("nuovo path: "+pathLibraryTf.getText());
			CRSManagerLogger.getLogger().info("nuova dir per file chooser: "+pathDirLabelTf.getText());
			property.setProperty(PATH_LIBRARY, pathLibraryTf.getText());
			property.setProperty(FILE_CHOOSER_DIRECTORY, pathDirLabelTf.getText());
			property.setProperty(PROXY_PORT, proxyPortTf.getText());
			property.setProperty(PROXY_HOST, proxyHostTf.getText());
			property.setProperty(PROXY_USERNAME, proxyUsernameTf.getText());
			// getPassword returns a char array, which is turned into a String so it can be stored
			// in the Properties.
			property.setProperty(PROXY_PASSWORD, new String(proxyPasswordTf.getPassword()));
			
			if (cades.isSelected()){
				property.setProperty(SIGN_CADES, "true");
				CRSManagerLogger.getLogger().info("ItemEvent --> firma cades abilitata");
			}else{
				CRSManagerLogger.getLogger().info("ItemEvent --> firma cades NON abilitata");
				property.setProperty(SIGN_CADES, "false");
			}

			if (proxyEnabled.isSelected()){
				property.setProperty(PROXY_ENABLED, "true");
				CRSManagerLogger.getLogger().info("ItemEvent --> proxy HTTP abilitato");
			}else{
				CRSManagerLogger.getLogger().info("ItemEvent --> proxy HTTP NON abilitato");
				property.setProperty(PROXY_ENABLED, "false");
			}

			if (updateCA.isSelected()){
				property.setProperty(AUTO_UPDATE_CA, "true");
				CRSManagerLogger.getLogger().info("ItemEvent --> auto aggiornamento c.a. abilitato");
			}else{
				CRSManagerLogger.getLogger().info("ItemEvent --> auto aggiornamento c.a. NON abilitato");
				property.setProperty(AUTO_UPDATE_CA, "false");
			}

			if (update.isSelected()){
				property.setProperty(AUTO_UPDATE, "true");
				CRSManagerLogger.getLogger().info("ItemEvent --> auto aggiornamento sw abilitato");
			}else{
				CRSManagerLogger.getLogger().info("ItemEvent --> auto aggiornamento sw NON abilitato");
				property.setProperty(AUTO_UPDATE, "false");
			}
			
			// Writes the whole settings set to the path given by PropertiesUtil. If that fails,
			// the warning is logged, the new values remain in the shared in-memory property, and
			// the dialog still closes below.
			try {
            CRSManagerLogger.getLogger().info("propertiesPath: "+PropertiesUtil.getPropertiesPath());
            property.store(new FileOutputStream(PropertiesUtil.getPropertiesPath()), null);
            CRSManagerLogger.getLogger().info("property aggiornato!");
			} catch (Exception e1) {
				CRSManagerLogger.getLogger().warning("property NON aggiornato:"+e1.getMessage());
				
			}
			
			disposeDialog();
		}
		
	}
	/**
	 * Registered on all four checkboxes; whichever one fires, the proxy fields follow only the
	 * proxy checkbox. For example, ticking the signature option while the proxy box is clear
	 * leaves the proxy fields disabled.
	 */
	public void itemStateChanged(ItemEvent e) {
		enableProxy(proxyEnabled.isSelected());
	}
	
	/**
	 * Abilita o disabilita tutti i componenti relativi al proxy.
	 * 
	 * @param val true per abilitare, false per disabilitare
	 */
	private void enableProxy(boolean val){
		// Only the proxy labels and fields change here; the path fields, the other checkboxes and
		// the save button keep their state.
		proxyHostLabel.setEnabled(val);
		proxyHostTf.setEnabled(val);
		proxyPortLabel.setEnabled(val);
		proxyPortTf.setEnabled(val);
		autenticazioneLabel.setEnabled(val);
		proxyUserLabel.setEnabled(val);
		proxyUsernameTf.setEnabled(val);
		proxyPasswordLabel.setEnabled(val);
		proxyPasswordTf.setEnabled(val);
	}
	
	/**
	 * Lets the user pick a directory and puts its path in the directory field, without changing
	 * the settings until save. The wait cursor is set while the chooser is built and shown, and
	 * the finally block restores the previous cursor even if the chooser throws.
	 */
	private void selectDir()
	{
		Cursor dumpedCursor = content.getCursor();
		try {
			content.setCursor (new Cursor(Cursor.WAIT_CURSOR));

			JFileChooser chooser = new JFileChooser();
			chooser.setFileHidingEnabled(false);
			// The chooser opens at the directory returned by
			// PanelUtils.getDirectoryFromProperties, not at the text currently in the field.
			chooser.setCurrentDirectory(PanelUtils.getDirectoryFromProperties());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			chooser.setMultiSelectionEnabled(false);

			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setDialogTitle("Seleziona la directory personale");
			
			chooser.setBackground(new Color(130,152,180));
			chooser.setForeground(new Color(255,255,255));

			// showOpenDialog blocks until the chooser is closed; only APPROVE_OPTION updates the
			// field, so Cancel leaves the text as it was.
			if (chooser.showOpenDialog(content.getParent())==JFileChooser.APPROVE_OPTION)
			{
				File targetFile = chooser.getSelectedFile();
				CRSManagerLogger.getLogger().info("selected: "+ targetFile.toString());
				pathDirLabelTf.setText(targetFile.toString());

			}
		}
		catch (Exception e) {
			CRSManagerLogger.getLogger().warning ("Error on directory selection: "+ e);
		}
		finally
		{
			content.setCursor (dumpedCursor);
		}

	}
	/**
	 * Lets the user pick one file as the PKCS#11 library and puts its path in the library field.
	 * It follows the same cursor save-and-restore pattern as selectDir, and the settings are not
	 * changed until save.
	 */
	private void selectLibrary()
	{
		Cursor dumpedCursor = content.getCursor();
		try {
			content.setCursor (new Cursor(Cursor.WAIT_CURSOR));

			JFileChooser chooser = new JFileChooser();
			chooser.setFileHidingEnabled(false);
			// The chooser opens at the location returned by PanelUtils.getLibraryFromProperties,
			// not at any unsaved text typed in the library field.
			chooser.setCurrentDirectory(PanelUtils.getLibraryFromProperties());
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			chooser.setMultiSelectionEnabled(false);

			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setDialogTitle("Seleziona la libreria PKCS#11");
			
			chooser.setBackground(new Color(130,152,180));
			chooser.setForeground(new Color(255,255,255));

			// Only an approved choice replaces the library path text; Cancel or closing the
			// chooser leaves it unchanged.
			if (chooser.showOpenDialog(content.getParent())==JFileChooser.APPROVE_OPTION)
			{
				File targetFile = chooser.getSelectedFile();
				CRSManagerLogger.getLogger().info("selected: "+ targetFile.toString());
				pathLibraryTf.setText(targetFile.toString());

			}
		}
		catch (Exception e) {
			CRSManagerLogger.getLogger().warning ("Error on file selection: "+ e);
		}
		finally
		{
			content.setCursor (dumpedCursor);
		}

	}

}
