/*
 * Shows a non-modal dialog that lets the user pick a CA certificate file, checks that it parses as
 * X.509 through the BouncyCastle provider, and copies it into an elencoprivato directory. The
 * constructor builds the whole layout and displays the dialog. The browse button calls selectFile,
 * which runs importCA, which in turn calls copyFile. The status string that comes back ("OK" or an
 * Italian error text) decides which icon and messages are shown. The close button goes through
 * actionPerformed to disposeDialog, and the status labels and saved cursor are shared between the
 * constructor and these handlers.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.OSValidator;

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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ImportCAPanel extends WindowAdapter implements ActionListener{
	/**
	 * Si occupa dell'import di nuovi certifciati di C.A.
	 */
	private final JPanel content = new JPanel(new GridBagLayout());
	/**
	 * Certificate type and provider name handed to CertificateFactory.getInstance; "BC" resolves
	 * only because the static block below registers BouncyCastle.
	 */
	private static final String X_509_CERTIFICATE = "X.509";
	private static final String BOUNCYCASTLE_PROVIDER = "BC";
	private JButton closeButton = new JButton(new ImageIcon(PanelUtils.CHIUDI_PATH));	
	private JDialog dialog;
	/**
	 * Success and failure icons share grid cell (1,5); selectFile hides both and then shows at
	 * most one, so they never appear together.
	 */
	private final JLabel labelOKimg = new JLabel(new ImageIcon(PanelUtils.ICONA_VERDE_PATH));
	private final JLabel labelKOimg = new JLabel(new ImageIcon(PanelUtils.ICONA_ROSSA_PATH)); 
	/**
	 * Two text lines under the icons: the first holds the success text or the error string from
	 * importCA, the second the restart hint or empty text.
	 */
	private final JLabel labelOKKOtext =  new JLabel();
	private final JLabel labelOKKOtext2 =  new JLabel();
	/**
	 * Cursor captured from content at construction, which works because field initialisers run in
	 * order and content is already built; the hover handlers and selectFile's finally block
	 * restore it.
	 */
	Cursor dumpedCursor=content.getCursor();
	static {
		Security.addProvider(new BouncyCastleProvider());
	}
	
	public ImportCAPanel(JFrame owner)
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
		// Hovering the close button shows a hand cursor over the whole panel and leaving restores
		// the saved one; press and release do nothing.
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
		
		// One constraints object is reused for every add, so fill, anchor and gridwidth carry over
		// until reassigned; for example fill HORIZONTAL and anchor EAST set earlier still apply to
		// the close button.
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
		
		final JLabel pathLabel = new JLabel(new ImageIcon(PanelUtils.IMPORT_CA_PATH));
		// The title image spans six columns starting at column 1 and sits against the east side of
		// that span.
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		content.add(pathLabel,c);
		

		final JButton btnSelectFile = new JButton(new ImageIcon(PanelUtils.SFOGLIA_STATIC_PATH));
		btnSelectFile.setBackground(Color.white);
		btnSelectFile.setBorder(whiteline);;
		btnSelectFile.setForeground(Color.white);
		btnSelectFile.setMargin(new Insets(0,0,0,0));
		btnSelectFile.setBorderPainted(false);
		btnSelectFile.setContentAreaFilled(false);
		btnSelectFile.setOpaque(true);
		btnSelectFile.addMouseListener(new MouseAdapter() {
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
		
		// Clicking browse runs selectFile on the event thread, which waits while the modal file
		// chooser is open.
		btnSelectFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectFile();
			}
		});
			
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridwidth = 6;
		c.gridy = 2;
		content.add(btnSelectFile,c);
		/*
		 * Aggiunge label vuota alla griglia: 0
		 */
		PanelUtils.addVoidLabel(content, c, 0, 3, 8);
		PanelUtils.addVoidLabel(content, c, 0, 4, 8);
		/***************************************************/
		labelOKimg.setVisible(false);
		// Status widgets start hidden and become visible only after a file has been chosen in
		// selectFile.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 5;
		content.add(labelOKimg,c);
		labelKOimg.setVisible(false);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 5;
		content.add(labelKOimg,c);
		labelOKKOtext.setVisible(false);
		labelOKKOtext.setFont(new Font("Arial",Font.PLAIN,12));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 6;
		c.gridx = 2;
		c.gridy = 5;
		content.add(labelOKKOtext,c);
		labelOKKOtext2.setVisible(false);
		labelOKKOtext2.setFont(new Font("Arial",Font.PLAIN,12));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 6;
		c.gridx = 2;
		c.gridy = 6;
		content.add(labelOKKOtext2,c);
		/*
		 * Aggiunge label vuota alla griglia: 0
		 */
		PanelUtils.addVoidLabel(content, c, 0, 7, 8);
		PanelUtils.addVoidLabel(content, c, 0, 8, 8);
		/***************************************************/
		c.gridwidth = 6;
		c.gridx = 1;
		c.gridy = 9;
		content.add(closeButton,c);
		
		/*
		 * Aggiunge label vuota alla griglia: 0
		 */
		PanelUtils.addVoidLabel(content, c, 0, 10, 8);
		PanelUtils.addVoidLabel(content, c, 0, 11, 8);

		/***************************************************/
		dialog=new JDialog(owner);
		// Closing from the title bar disposes the dialog directly, without passing through
		// disposeDialog or its log line.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setTitle("Importa Certificati");
		dialog.setContentPane(content);
		dialog.setResizable(false);
		dialog.pack();	
		//Per centrare le window di dialog
		dialog=(JDialog)PanelUtils.center(dialog);
		// A JDialog built with only an owner is non-modal, so the constructor returns once the
		// dialog is shown and all later work happens in the listeners.
		dialog.setVisible(true);

	}

	/**
	 * Clears the previous outcome, shows a wait cursor, lets the user pick one certificate file
	 * starting from the directory given by PanelUtils, imports it and reports the result.
	 * Cancelling the chooser leaves every status label hidden, an exception is only logged, and
	 * the finally block always restores the cursor.
	 */
	private void selectFile(){
		this.labelOKKOtext.setVisible(false);
		this.labelOKKOtext2.setVisible(false);
		this.labelOKimg.setVisible(false);
		this.labelKOimg.setVisible(false);
		try {
			/*
			 * Change the cursor
			 */
			dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			final JFileChooser chooser=new JFileChooser();
			chooser.setFileHidingEnabled(false);
			chooser.setCurrentDirectory(PanelUtils.getDirectoryFromProperties());
			// The extension filter is added alongside the chooser's all-files filter, so other
			// files can still be picked; importCA repeats the extension check.
			FileFilter filter = new FileNameExtensionFilter("crt, cer, der, b64 (Certificati di C.A.)","crt","cer","der","b64");
			chooser.addChoosableFileFilter(filter);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setDialogTitle("Seleziona il certificato di CA da importare");
			chooser.setBackground(new Color(130,152,180));
			chooser.setForeground(new Color(255,255,255));

			// The chooser is parented to the dialog's owner frame rather than to the dialog
			// itself.
			if(chooser.showOpenDialog(dialog.getParent())==JFileChooser.APPROVE_OPTION){
				File targetFile=chooser.getSelectedFile();
				CRSManagerLogger.getLogger().info("selected: "+targetFile.toString());
				/*
				 * Importa il certificato di C.A.
				 */
				String retmessage = importCA(targetFile.toString());
				this.labelOKKOtext.setVisible(true);
				// Any status other than "OK", compared ignoring case, is treated as an error text
				// and shown as is next to the red icon.
				if(retmessage.equalsIgnoreCase("OK")){
					CRSManagerLogger.getLogger().info("Certificate imported!");
					this.labelOKimg.setVisible(true);
					this.labelOKKOtext.setText("Il certificato e' stato importato con successo,");
					this.labelOKKOtext2.setVisible(true);
					this.labelOKKOtext2.setText("riavviare per rendere effettive le modifiche.");
				}else{
					CRSManagerLogger.getLogger().info("Certificate NOT imported!");
					this.labelKOimg.setVisible(true);
					this.labelOKKOtext.setText(retmessage);
					this.labelOKKOtext2.setVisible(true);
					this.labelOKKOtext2.setText("");
				}
			}
		} 
		catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error on file selection: "+e);
		}finally{
			/* 
			 * Returns the cursor to its original
			 */
			dialog.setCursor(dumpedCursor);
		}
	}
	
	/**
	 * Copies in to out through a 1024-byte buffer, writing only the count read each time so a
	 * short final chunk is not padded; a 2500-byte file goes as 1024, 1024 and 452 bytes. Returns
	 * "OK" or an error message instead of throwing. An existing out file is truncated, and each
	 * stream is closed in its own try so one failed close does not skip the other.
	 */
	private String copyFile(File in, File out){
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		String retMsg = "";
		
		try {
			fis = new FileInputStream(in);
			fos = new FileOutputStream(out);
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
			retMsg = "OK";
		}
		catch (Exception e) {
			retMsg = "Errore durante la copia del file: "+e.getMessage();
		}finally{
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				//Ignored
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				//Ignored
			}
		}
		return retMsg;
	}
	
	/**
	 * Returns "OK" only when the file has an accepted extension, parses as an X.509 certificate
	 * and is copied; otherwise it returns a user-facing message. The extension test is
	 * case-sensitive, so "root.CER" is rejected as unsupported.
	 */
	private String importCA(String filepath){
		
		File caCert = null;
		FileInputStream inStream = null;
		String elencoprivatopath = null;
		X509Certificate x509CACert = null;
		
		/*
		 * Valido il certificato
		 */
		try {
			if(filepath.endsWith(".crt") 	|| 
			   filepath.endsWith(".der")	||
			   filepath.endsWith(".cer") 	||
			   filepath.endsWith(".b64")){
				caCert=new File(filepath);
				inStream = new FileInputStream(caCert);
				// A parse failure, or the null check below, lands in the catch and yields the
				// not-X509 message, while the finally block closes the stream either way.
				CertificateFactory cf = CertificateFactory.getInstance(X_509_CERTIFICATE,BOUNCYCASTLE_PROVIDER);
				x509CACert = (X509Certificate)cf.generateCertificate(inStream);
				/*
				 * Ritorna una eccezione se fallisce
				 */
				if(x509CACert == null){
					throw new Exception();
				}
				CRSManagerLogger.getLogger().warning("x509CACert.getIssuerDN(): "+x509CACert.getIssuerDN());
			}else{
				return "Tipo di file non supportato (crt, cer, der, b64)";
			}
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Errore nel parsing del file: "+e);
			return "Il file non e' un certificato di tipo X509.";
		}finally{
			try {
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				//Ignored
			}
		}
		
		// On Linux or Windows the target is the relative path ../elencoprivato, resolved against
		// the working directory; on other systems it is elencoprivato under user.dir. For root.cer
		// on Linux the copy goes to ../elencoprivato/root.cer, replacing any file of that name.
		// The directory is not created here, so if it is missing copyFile returns its error text.
		try {
			/*
			 * Controllo se sono su Linux o Windows
			 */
			if(OSValidator.isLinux() || OSValidator.isWindows())
				elencoprivatopath = ".."+File.separator+"elencoprivato";
			else
				elencoprivatopath = System.getProperty("user.dir") + File.separator + "elencoprivato";
			File target = new File(elencoprivatopath+File.separator+caCert.getName());
			// A certificate already in that folder is left as it is: copying it onto itself would
			// empty it.
			if (target.getCanonicalFile().equals(caCert.getCanonicalFile()))
				return "OK";
			return copyFile(caCert,target);
		} catch (Exception e) {
			CRSManagerLogger.getLogger().warning("Error copying CA Certificate: "+e);
			return "Errore durante la copia del certificato.";
		}
	}
	
	/**
	 * Disposes the dialog and logs it; called from actionPerformed when the close button fires.
	 */
	public void disposeDialog(){
		dialog.dispose();
		CRSManagerLogger.getLogger().info("dialog dispose"); 
	}

	/**
	 * Only the close button registers this listener; the browse button uses its own anonymous
	 * listener.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==closeButton){
			disposeDialog();
		}
	}
	
}
