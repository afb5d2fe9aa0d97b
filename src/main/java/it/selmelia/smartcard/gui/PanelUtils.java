/*
 * Shared helpers for the smart-card GUI. At class load a static block picks image paths by
 * operating system: a "../images/" prefix on Linux and Windows, bare file names elsewhere. The
 * layout helpers write grid position and weights into a caller-owned GridBagConstraints before
 * each add, so later adds by the caller inherit those settings. Other methods read the
 * file-chooser directory and library path from PropertiesUtil, falling back to "/" on failure.
 * checkWindowsFirstLaunch, through copyfile, seeds or refreshes the user's properties file from a
 * bundled default.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.OSValidator;
import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelUtils {
	
	
	// messaggio ricorrente nella struttura grafica dell'applicazione.
	public static final String SELEZIONA_IL_DOCUMENTO_DA_FIRMARE = "Seleziona il documento da firmare";
	/**
	 * Prompt texts for the file and folder choosers, shared so that every dialog shows the same
	 * wording.
	 */
	public static final String SELEZIONA_IL_FOLDER_DA_FIRMARE = "Seleziona la cartella coi documenti";
	public static final String SELEZIONA_LA_DIR_PERSONALE = "Seleziona la directory personale";
	public static final String SELEZIONA_LIBRARY_P11 = "Seleziona la libreria PKCS#11";
	public static final String SELEZIONA_IL_CERTIFICATO_DA_IMPORTARE = "Seleziona il certificato di CA da importare";
	public static final String SELEZIONA_IL_DOCUMENTO_DA_VERIFICARE = "Seleziona il documento da verificare";

	/**
	 * Ten spaces, so a spacer label still takes up width in a GridBag row.
	 */
	private static final String VOID_LABEL = "          ";
	/**
	 * Property keys looked up through PropertiesUtil; FILE_CHOOSER_DIRECTORY is also written back
	 * by checkWindowsFirstLaunch.
	 */
	private static final String FILE_CHOOSER_DIRECTORY = "file.chooser.directory";
	private static final String PATH_LIBRARY = "path.library";
	

	/**
	 * Mutable and null until the static block below sets every one of them, which happens before
	 * any other code can read them.
	 */
	public static String LOGO_PATH = null;
	public static String FRAME_LOGO_PATH = null;
	public static String ICONA_VERDE_PATH = null;
	public static String ICONA_ROSSA_PATH = null;
	public static String ICONA_VERDE_PIN_PUK_PATH = null;
	public static String ICONA_ROSSA_PIN_PUK_PATH = null;
	public static String ICONA_VERDE_WARN_PATH = null;
	public static String SFOGLIA_PATH = null;
	public static String SFONDO_FOLDER_PATH = null;
	public static String SFOGLIA_STATIC_PATH = null;
	public static String SALVA_PATH = null;
	public static String CHIUDI_PATH = null;
	public static String OPEN_PATH = null;
	public static String EXIT_PATH = null;
	public static String EDIT_PATH = null;
	public static String IMPORT_PATH = null;
	public static String INFO_PATH = null;
	public static String SFONDO_PATH = null;
	public static String SFONDO_VERIFICA_PATH = null;
	public static String SFONDO_PIN_INFO_PATH = null;
	public static String SFONDO_CHANGE_PIN_PATH = null;
	public static String SFONDO_UNBLOCK_PIN_PATH = null;
	public static String IMPORT_CA_PATH = null;
	public static String INFO_VERSION_PATH = null;
	public static String CLESSIDRA_PATH = null;
	public static String LOAD_CA_PATH = null;
	public static String FIRMA_SELEZIONATO_PATH = null;
	public static String FIRMA_FOLDER_SELEZIONATO_PATH = null;
	public static String FIRMA_FOLDER_NON_SELEZIONATO_PATH = null;
	public static String FIRMA_NON_SELEZIONATO_PATH = null;
	public static String VERIFICA_SELEZIONATO_PATH = null;
	public static String VERIFICA_NON_SELEZIONATO_PATH = null;
	public static String CAMBIAPIN_SELEZIONATO_PATH = null;
	public static String CAMBIAPIN_NON_SELEZIONATO_PATH = null;
	public static String SBLOCCAPIN_SELEZIONATO_PATH = null;
	public static String SBLOCCAPIN_NON_SELEZIONATO_PATH = null;
	public static String ESEGUI_CAMBIA_PATH = null;
	public static String ESEGUI_SBLOCCA_PATH = null;
	public static String ESEGUI_PATH = null;
	public static String DIGITA_PIN_PATH = null;
	public static String ERRORE_PATH = null;
	public static String VISUALIZZA_PATH = null;
	public static String UPDATE_PATH = null;
	public static String BROWSE_BUTTON_PATH = null;
	public static String FRECCIA_DX_PATH = null;
	public static String FRECCIA_SIN_PATH = null;
	
	// su Linux e Windows le immagini stanno in ../images, altrove si usa il solo nome del file
	static
	{
		
		// Runs once when the class loads, so the OS test is never repeated. Both branches assign
		// the same set of fields and differ only in the prefix.
		if (OSValidator.isLinux() || OSValidator.isWindows())
		{
			// Relative paths, so what they point to depends on the directory they are resolved
			// against.
			LOGO_PATH                       = "../images/logo_crs.gif";
			FRAME_LOGO_PATH                 = "../images/info_crs.png";
			ICONA_VERDE_PATH                = "../images/verde.jpeg";
			ICONA_ROSSA_PATH                = "../images/rossa.jpeg";
			ICONA_VERDE_PIN_PUK_PATH        = "../images/verde_pinpuk.jpeg";
			ICONA_ROSSA_PIN_PUK_PATH        = "../images/rossa_pinpuk.jpeg";
			ICONA_VERDE_WARN_PATH           = "../images/verde_warn.jpeg";
			SFOGLIA_PATH                    = "../images/sfoglia.png";
			SFONDO_FOLDER_PATH				= "../images/sfondoFirmaFolder.gif";
			SFOGLIA_STATIC_PATH             = "../images/sfoglia_static.png";
			SALVA_PATH                      = "../images/salva.png";
			CHIUDI_PATH                     = "../images/chiudi.gif";
			OPEN_PATH                       = "../images/open.png";
			EXIT_PATH                       = "../images/close.png";
			EDIT_PATH                       = "../images/edit.png";
			IMPORT_PATH                     = "../images/import.png";
			INFO_PATH                       = "../images/info.png";
			SFONDO_PATH                     = "../images/sfondoFirma.gif";
			SFONDO_VERIFICA_PATH            = "../images/sfondoVerifica.gif";
			SFONDO_PIN_INFO_PATH            = "../images/pin.gif";
			SFONDO_CHANGE_PIN_PATH          = "../images/changePin.gif";
			SFONDO_UNBLOCK_PIN_PATH         = "../images/unblockPin.gif";
			IMPORT_CA_PATH                  = "../images/importCA.gif";
		    INFO_VERSION_PATH               = "../images/aria1.png";
		    CLESSIDRA_PATH                  = "../images/clessidra8.gif";
		    LOAD_CA_PATH                    = "../images/loadingCA.gif";

			FIRMA_SELEZIONATO_PATH 			= "../images/firma_sel.gif";
			FIRMA_NON_SELEZIONATO_PATH 			= "../images/firma_unsel.gif";
			FIRMA_FOLDER_SELEZIONATO_PATH	= "../images/firma_folder_sel.gif";
			FIRMA_FOLDER_NON_SELEZIONATO_PATH	= "../images/firma_folder_unsel.gif";
			VERIFICA_SELEZIONATO_PATH 			= "../images/verifica_sel.gif";
			VERIFICA_NON_SELEZIONATO_PATH 		= "../images/verifica_unsel.gif";
			CAMBIAPIN_SELEZIONATO_PATH 			= "../images/cambia_sel.gif";
			CAMBIAPIN_NON_SELEZIONATO_PATH 		= "../images/cambia_unsel.gif";
			SBLOCCAPIN_SELEZIONATO_PATH 		= "../images/sblocca_sel.gif";
			SBLOCCAPIN_NON_SELEZIONATO_PATH 	= "../images/sblocca_unsel.gif";
			ESEGUI_CAMBIA_PATH                  = "../images/eseguiCambia.jpg";
	        ESEGUI_SBLOCCA_PATH                 = "../images/eseguiSblocca.jpg";
			ESEGUI_PATH                     = "../images/eseguiFirma.jpg";
			DIGITA_PIN_PATH                 = "../images/digitaPIN.jpg";
			ERRORE_PATH                     = "../images/errore.gif";
			VISUALIZZA_PATH                     = "../images/visualizza.gif";
			UPDATE_PATH                     = "../images/update.png";
			BROWSE_BUTTON_PATH              = "../images/browseButton.png";
			FRECCIA_DX_PATH					="../images/freccia_dx.gif";
		    FRECCIA_SIN_PATH					="../images/freccia_sin.gif";
		}
		else
		{
		    // No directory part; these are plain file names.
		    LOGO_PATH                       = "logo_crs.gif";
            FRAME_LOGO_PATH                       = "info_crs.png";
			ICONA_VERDE_PATH                = "verde.jpeg";
			ICONA_ROSSA_PATH                = "rossa.jpeg";
			ICONA_VERDE_PIN_PUK_PATH                = "verde_pinpuk.jpeg";
			ICONA_ROSSA_PIN_PUK_PATH                ="rossa_pinpuk.jpeg";
			ICONA_VERDE_WARN_PATH            = "verde_warn.jpeg";
			SFOGLIA_PATH                    = "sfoglia.png";
			SFONDO_FOLDER_PATH				= "sfondoFirmaFolder.gif";
			SFOGLIA_STATIC_PATH             = "sfoglia_static.png";
			SALVA_PATH                      = "salva.png";
			CHIUDI_PATH                     = "chiudi.gif";
			OPEN_PATH                       = "open.png";
			EXIT_PATH                       = "close.png";
			EDIT_PATH                       = "edit.png";
			IMPORT_PATH                     = "import.png";
			INFO_PATH                       = "info.png";
			SFONDO_PATH                     = "sfondoFirma.gif";
			SFONDO_VERIFICA_PATH            = "sfondoVerifica.gif";
			SFONDO_PIN_INFO_PATH            = "pin.gif";
			SFONDO_CHANGE_PIN_PATH          = "changePin.gif";
			SFONDO_UNBLOCK_PIN_PATH         = "unblockPin.gif";
			IMPORT_CA_PATH                  = "importCA.gif";
		    INFO_VERSION_PATH               = "aria1.png";
		    CLESSIDRA_PATH                  = "clessidra8.gif";
		    LOAD_CA_PATH                  = "loadingCA.gif";
			
			FIRMA_SELEZIONATO_PATH 			= "firma_sel.gif";
			FIRMA_NON_SELEZIONATO_PATH 			= "firma_unsel.gif";
			FIRMA_FOLDER_SELEZIONATO_PATH	= "firma_folder_sel.gif";
			FIRMA_FOLDER_NON_SELEZIONATO_PATH	= "firma_folder_unsel.gif";
			VERIFICA_SELEZIONATO_PATH 			= "verifica_sel.gif";
			VERIFICA_NON_SELEZIONATO_PATH 		= "verifica_unsel.gif";
			CAMBIAPIN_SELEZIONATO_PATH 			= "cambia_sel.gif";
			CAMBIAPIN_NON_SELEZIONATO_PATH 		= "cambia_unsel.gif";
			SBLOCCAPIN_SELEZIONATO_PATH 			= "sblocca_sel.gif";
			SBLOCCAPIN_NON_SELEZIONATO_PATH 		= "sblocca_unsel.gif";
			ESEGUI_CAMBIA_PATH                  = "eseguiCambia.jpg";
	        ESEGUI_SBLOCCA_PATH                 = "eseguiSblocca.jpg";
			ESEGUI_PATH                     = "eseguiFirma.jpg";
			DIGITA_PIN_PATH                 = "digitaPIN.jpg";
			ERRORE_PATH                     = "errore.gif";
			
			VISUALIZZA_PATH                     = "visualizza.gif";
			UPDATE_PATH                     = "update.png";
			BROWSE_BUTTON_PATH              = "browseButton.png";
			FRECCIA_DX_PATH					="freccia_dx.gif";
			FRECCIA_SIN_PATH					="freccia_sin.gif";
		}
		
		
	}
	
    /**
     * Add a label to pane container. 
     * @param pane
     * @param c
     * @param gridx
     * @param gridy
     * @param gridwidth
     * @param logoLabel
     */
    public static void addLogoLabel(final JPanel pane, final GridBagConstraints c, int gridx, int gridy, int gridwidth, JLabel logoLabel)
    {
        // logo in pannello
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The constraints object is shared, and these writes stay on it after the add. A caller
        // reusing c must reset any field it expects to differ.
        c.gridwidth = gridwidth;
        c.gridx = gridx;
        c.gridy = gridy;
        // The weight 0.25 matches addVoidLabel, so logo and spacer columns take the same share of
        // extra width.
        c.weightx = 0.25;
        pane.add(logoLabel, c);
    }
    
    /**
     * Adds a blank label as a spacer at the given grid cell, spanning gridwidth columns.
     */
    public static void addVoidLabel(
			final JPanel pane, 
			final GridBagConstraints c, 
			int gridx,
			int gridy,
			int gridwidth)
	{
		// A new label on each call, because a Swing component can belong to only one parent.
		JLabel label = new JLabel(VOID_LABEL);
        // HORIZONTAL fill stretches the spacer across its cell. This call leaves fill set that way
        // in c for the caller's next add.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.25;
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
		pane.add(label, c);
	}
	
	/**
	 * Center the frame in the screen Toolkit.getDefaultToolkit().getScreenSize();
	 * @param w Window
	 * @return w centered window.
	 */
	public static Component center(Component w) 
	{
        // A null window gives null back, so the call can wrap a constructor result directly.
        if (w == null) return null;
        // The default toolkit's screen size covers the whole screen area, including any taskbar.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = w.getSize();
        
        // Each side is capped at the screen size only for this calculation. The window is never
        // resized, but the cap keeps the offsets from going negative.
        if (frameSize.height > screenSize.height) 
        {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width  > screenSize.width)  
        {
            frameSize.width = screenSize.width;
        }

        // The offset on each side is half the free space. For a 1920x1080 screen and an 800x600
        // window this gives (560, 240). A 2000-wide window is capped to 1920, which gives x = 0.
        w.setLocation(
            (screenSize.width - frameSize.width)   / 2, 
            (screenSize.height - frameSize.height) / 2
        );
        
		// The same window is returned, so calls can be chained.
		return w;
	}
	
	/**
	 * Il colore di background utilizzato dai pannelli.
	 * @return getMyBackground
	 */
	public static Color getMyBackground()
	{
		// A new Color on each call, a light grey with RGB (244, 244, 245).
		return new Color(244,244,245);
	}
	
	/**
	 * @return getMenuBackground
	 */
	public static Color getMenuBackground()
	{
		return Color.black;
	}
	
	/**
	 * @return getTabColor
	 */
	public static Color getTabColor()
	{
		return Color.white;
	}
	
	// lunghezza massima dei messaggi
	public static int getMaxMessageLength()
	{
		// Intended as a character limit for message text. No code shown here uses it.
		return 50;
	}

	/**
	 * Returns the chooser start directory stored under FILE_CHOOSER_DIRECTORY when it names an
	 * existing directory, and "/" otherwise.
	 */
	public static File getDirectoryFromProperties() {
        Properties property = null;
        try
        {
            // A missing key gives libPath null, so new File(null) throws NullPointerException. The
            // catch below turns that into the "/" fallback.
            property = PropertiesUtil.getProperties();
			String libPath = property.getProperty(FILE_CHOOSER_DIRECTORY);
			CRSManagerLogger.getLogger().info("Directory for file chooser from properties: " + libPath);
			File f = new File(libPath);
			// Both checks are needed: an existing plain file under the key also falls through to
			// "/".
			if (f.exists() && f.isDirectory())
			{
				System.out.println("File exists && isDirectory: OK");
				return f;
			}
		
			CRSManagerLogger.getLogger().info("File doesn't exists or isn't a Directory, return root path!");
			// The root "/" is returned when the path is absent or is not a directory.
			return new File("/");
        }catch(Exception e)
        {
        	CRSManagerLogger.getLogger().warning("Error getting fileChooser Directory from properties: " + e.toString());
            return new File("/");
        }
	}
    
    /**
     * Returns the configured library path without checking that it exists, so callers may get a
     * File that does not exist.
     */
    public static File getLibraryFromProperties()
    {
        Properties property = null;
        try
        {
            property = PropertiesUtil.getProperties();
            // As in getDirectoryFromProperties, a missing key throws inside new File. The catch
            // then returns "/".
            String libPath = property.getProperty(PATH_LIBRARY);
            CRSManagerLogger.getLogger().info("library for file chooser (from properties): " + libPath);
            File f = new File(libPath); 
            return f;
        }catch(Exception e)
        {
        	CRSManagerLogger.getLogger().warning("Error getting library from properties: " + e.toString());
            return new File("/");
        }
    }

/**
 * Copia il crsmanager.properties da ../install.user.dir alla 
 * USER_HOME, in windows, solo se quest'ultimo e' inesistente oppure necessita
 * aggiornamento.
 */
public static void checkWindowsFirstLaunch()
{
	// Null after this block means either that loading failed, since the exception is swallowed, or
	// that getProperties returned null. Both are treated as a first launch.
	Properties property = null;
	try
	{
		property = PropertiesUtil.getProperties();
	}catch (Exception e)
	{
		
	}
	
    if (property == null)
    {
        CRSManagerLogger.getLogger().info("prima esecuzione su windows, aggiorno il property");
        
        // On other systems a missing properties file is only logged.
        if (OSValidator.isWindows())
        {
	        //copy to user home, create crsmanager dir
	        File crsPropDir = new File(System.getProperty("user.home") + File.separator + "crsmanager");
	        // Creates the per-user crsmanager folder under user.home so the copy target's parent
	        // exists. mkdirs does nothing if the folder is already there.
	        crsPropDir.mkdirs();
	        
	        // The source is resolved relative to the working directory, so the copy finds it only
	        // when the program runs from the expected folder.
	        File defP = new File(".." + File.separator + "install.user.dir" + File.separator + "crsmanager.properties");
	        File newProp = new File(PropertiesUtil.getPropertiesPath());
	        
	        // The copy must happen before the reload below, so that the reload reads the freshly
	        // copied defaults. copyfile logs failures instead of throwing, so a failed copy shows
	        // up here only as a failing reload.
	        copyfile(defP,newProp);
	        try
	        {
		        property = PropertiesUtil.getProperties();
		        // Points the file chooser at the user's home and saves the change into the file
		        // just copied.
		        property.setProperty(FILE_CHOOSER_DIRECTORY, System.getProperty("user.home"));
		        try (FileOutputStream out = new FileOutputStream(PropertiesUtil.getPropertiesPath())) {
		        	property.store(out, null);
		        }
		        CRSManagerLogger.getLogger().info("property aggiornato!");
	        }catch (Exception ex)
	        {
	        	CRSManagerLogger.getLogger().warning("Errore nella copia del property!");
	        }
        }
    }
    else
    {
    	// An existing properties file is refreshed only on Windows and only when the bundled
    	// default declares a newer product.version.
    	if (OSValidator.isWindows())
    	{
    		Properties defaultProperties = null;
    		try
    		{
    			// Any failure or a null result while loading the defaults ends the method early,
    			// leaving the user's file as it is.
    			defaultProperties = PropertiesUtil.getDefaultWindowsProperties();
    		}catch (Exception ex)
    		{
    			CRSManagerLogger.getLogger().info("File properties non trovato. ");
    			return;
    		}
    		
    		//properties di default non disponibili
    		if (defaultProperties == null)
    		{
    			CRSManagerLogger.getLogger().info("File properties non trovato. ");
    			return;
    		}
    		
    		String defaultVer = defaultProperties.getProperty("product.version");
    		CRSManagerLogger.getLogger().info("Default version: " + defaultVer);
    		
    		// Without a default version there is nothing to compare, so no update is made.
    		if (defaultVer == null) return;
    		
    		String currentProdVer = property.getProperty("product.version");
    		CRSManagerLogger.getLogger().info("Installed version: " + currentProdVer);
    		
    		// Without an installed version there is nothing to compare either.
    		if (currentProdVer == null) return;
    		
    		// Both versions are trimmed and compared number by number by Utility.compareVersions.
    		// The test is strictly greater, so equal or older defaults never overwrite the user's
    		// file.
    		if (Utility.compareVersions(defaultVer, currentProdVer) > 0)
    		{
    			//copy to user home, create crsmanager dir
    			CRSManagerLogger.getLogger().info("aggiorno il property nella user home....");
    			// The same copy, reload and save sequence as the first-launch branch. The
    			// FILE_CHOOSER_DIRECTORY value saved earlier is replaced by user.home again.
    			File crsPropDir = new File(System.getProperty("user.home") + File.separator + "crsmanager");
    	        crsPropDir.mkdirs();
    			
    			File defP = new File(".." + File.separator + "install.user.dir" + File.separator + "crsmanager.properties");
    			File newProp = new File(PropertiesUtil.getPropertiesPath());
    			
    			copyfile(defP,newProp);
    			try
    			{
	    			property = PropertiesUtil.getProperties();
	    	        property.setProperty(FILE_CHOOSER_DIRECTORY, System.getProperty("user.home"));
	    	        try (FileOutputStream out = new FileOutputStream(PropertiesUtil.getPropertiesPath())) {
	    	        	property.store(out, null);
	    	        }
	    	        CRSManagerLogger.getLogger().info("property aggiornato!");
    	        }catch (Exception ex)
    	        {
    	        	CRSManagerLogger.getLogger().warning("Errore nella copia del property!");
    	        }
    		}
    	}
    }
}
    
    /**
     * copia f1 in f2
     * @param f1
     * @param f2
     */
public static void copyfile(File f1, File f2)
    {
    	// Both streams start null so the finally block closes only those that were actually
    	// opened.
    	InputStream in = null;
    	OutputStream out = null;
        try
        {
            in = new FileInputStream(f1);
            // The output is opened only after the input opens. A missing source throws before the
            // target is created or truncated.
            out = new FileOutputStream(f2);

            // Copies in 1024-byte chunks. read returns -1 at end of stream, and the loop stops
            // then.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            // The log message says "Properties copied." whatever file is copied.
            CRSManagerLogger.getLogger().info("Properties copied.");
        }
        catch (FileNotFoundException ex)
        {
        	// Both exception types are only logged, never rethrown. The caller cannot tell from
        	// the return whether the copy succeeded.
        	CRSManagerLogger.getLogger().warning(ex.getMessage() + " in the specified directory.");
        }
        catch (IOException e)
        {
        	CRSManagerLogger.getLogger().warning(e.getMessage());
        }
        finally
        {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close. Close errors are ignored.
            if (in != null) 
            	try
            	{ 
            		in.close(); 
            	} 
                catch (IOException e)
                {
                	
                }
            if (out != null) try
            	{ 
            		out.close(); 
            	} 
                catch (IOException e)
                {
                }
        }
    }

}
