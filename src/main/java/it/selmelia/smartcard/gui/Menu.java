/*
 * Builds the application's single menu bar, with File, Modifica and ? menus, and binds each item
 * to its action. getInstance stores the caller's frame in a static field. Every listener reads
 * that field at click time, as dialog owner and as cursor target, so a non-null frame must be
 * supplied before any item is used. The open item reads the selected tab of the TabbedPane
 * singleton and shows a file chooser. It passes the chosen path to the sign, folder-sign or verify
 * panel singleton for that tab, or clears that panel on cancel.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.RootPaneContainer;
import javax.swing.border.Border;

public class Menu
{
	/**
	 * Created lazily by the first getInstance call and returned unchanged by every later call.
	 */
	private static Menu instance = null;
	private JMenuBar 	menuBar = null;
	/**
	 * Static and shared by all listeners; a later getInstance call with a non-null frame replaces
	 * it for every item at once.
	 */
	private static JFrame frame = null;
	
	// open action ---------------------------------------------------------------------------
	private JMenuItem apriAction = new JMenuItem( "Apri", new ImageIcon( PanelUtils.OPEN_PATH ) );
	// ---------------------------------------------------------------------------------------
	
	/**
	 * Restituisce l'istanza singleton, aggiornando il frame se non nullo.
	 *
	 * @param fr the fr
	 * @return the single instance of Menu
	 */
	public static Menu getInstance( JFrame fr )
	{
		// A null argument keeps the frame already stored, so callers that only need the existing
		// bar may pass null after setup.
		if( fr != null ) frame = fr;
		
		// Only the first call runs the constructor; later calls ignore the frame for construction
		// and just return the same menu.
		if( instance == null )
		{
			instance = new Menu();
		}
		return instance;
	}

	/**
	 * Gets the menu.
	 *
	 * @return the menu
	 */
	public JMenuBar getMenu()
	{
		// Built in the constructor, so this is never null once getInstance has returned.
		return menuBar;
	}

	/**
	 * Enable open action.
	 *
	 * @param enable the enable
	 */
	public void enableOpenAction( boolean enable )
	{
		// A disabled item is greyed out and does not fire its listener, so the open action cannot
		// run until re-enabled.
		apriAction.setEnabled( enable );
		
		// Repaint and revalidate so the enabled state shows at once rather than on the next layout
		// pass.
		menuBar.repaint();
		menuBar.revalidate();
	}

	/**
	 * Costruttore privato, singleton.
	 */
	private Menu()
	{
		menuBar = new JMenuBar();
		menuBar.setBackground( PanelUtils.getMenuBackground() );
		// The border uses the bar's own background colour, so it adds no visible contrasting edge.
		Border whiteline = BorderFactory.createLineBorder( PanelUtils.getMenuBackground() );
		menuBar.setBorder( whiteline );
		
		// menu file -----------------------------------------------------------------------------
		JMenu fileMenu = new JMenu( "File" );
		fileMenu.setBackground( PanelUtils.getMenuBackground() );
		fileMenu.setFont( new Font("Arial", Font.PLAIN, 12 ) );
		fileMenu.setForeground( Color.white );
		// Alt+F opens this menu; the other two menus use M and I.
		fileMenu.setMnemonic( KeyEvent.VK_F );
		// ---------------------------------------------------------------------------------------
		
		// edit menu -----------------------------------------------------------------------------
		JMenu editMenu = new JMenu( "Modifica" );
		editMenu.setBackground( PanelUtils.getMenuBackground() );
		editMenu.setFont( new Font("Arial", Font.PLAIN, 12 ) );
		editMenu.setForeground( Color.white );
		editMenu.setMnemonic( KeyEvent.VK_M );
		// ---------------------------------------------------------------------------------------
		
		//  about menu ---------------------------------------------------------------------------
		JMenu aboutMenu = new JMenu( "?" );
		aboutMenu.setBackground( PanelUtils.getMenuBackground() );
		aboutMenu.setFont( new Font("Arial", Font.PLAIN, 12 ) );
		aboutMenu.setForeground( Color.white );
		aboutMenu.setMnemonic( KeyEvent.VK_I );
		// ---------------------------------------------------------------------------------------
		
		menuBar.add( fileMenu );
		menuBar.add( editMenu );
		menuBar.add( aboutMenu );

		
		// Comandi -----------------------------------------------------------------------------------------
		JMenuItem exitAction = new JMenuItem( "Esci", new ImageIcon( PanelUtils.EXIT_PATH ) );
		exitAction.setFont( new Font("Arial", Font.PLAIN, 11 ) );
		exitAction.setBackground( PanelUtils.getMenuBackground() );
		exitAction.setForeground( Color.white );
		
		JMenuItem confAction = new JMenuItem( "Preferenze", new ImageIcon( PanelUtils.EDIT_PATH ) );
		confAction.setFont( new Font("Arial", Font.PLAIN, 11 ) );
		confAction.setBackground( PanelUtils.getMenuBackground() );
		confAction.setForeground( Color.white );
		
		JMenuItem importCAAction = new JMenuItem( "Autorita' attendibili", new ImageIcon( PanelUtils.IMPORT_PATH ) );
		importCAAction.setFont( new Font("Arial", Font.PLAIN, 11 ) );
		importCAAction.setBackground( PanelUtils.getMenuBackground() );
		importCAAction.setForeground( Color.white );
		
		JMenuItem infoAction = new JMenuItem( "Informazioni su CRS Manager", new ImageIcon( PanelUtils.INFO_PATH ) );
		infoAction.setFont( new Font("Arial", Font.PLAIN, 11 ) );
		infoAction.setBackground( PanelUtils.getMenuBackground() );
		infoAction.setForeground( Color.white );
		
		// open action ---------------------------------------------------------------------------
		apriAction.setFont( new Font("Arial", Font.PLAIN, 11 ) );
		apriAction.setBackground( PanelUtils.getMenuBackground() );
		apriAction.setForeground( Color.white );

		// ---------------------------------------------------------------------------------------
		
		// menu file -----------------------------------------------------------------------------
		fileMenu.add( apriAction );
		fileMenu.add( exitAction );
		// ---------------------------------------------------------------------------------------
		
		// edit menu -----------------------------------------------------------------------------
		editMenu.add( confAction );
		editMenu.add( importCAAction );
		// ---------------------------------------------------------------------------------------
		
		// info menu -----------------------------------------------------------------------------
		aboutMenu.add( infoAction );
		// ---------------------------------------------------------------------------------------
		
		
		// Aggiungo gli eventi ai comandi -------------------------------------------------------------------
		confAction.addActionListener( new ActionListener() { 
			// Each click creates a new configuration panel owned by the shared frame; no earlier
			// instance is reused.
			public void actionPerformed( ActionEvent event ) 
			{
				new EditConfPanel( frame );
			} } );
		
		importCAAction.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent event ) 
			{
				new ImportCAPanel( frame );
			} } );
		
		infoAction.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent event ) 
			{
				new InfoPanel( frame );
			} } );
		
		exitAction.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent event )
			{
				// Logs, then ends the JVM with status 0; nothing after System.exit runs.
				CRSManagerLogger.getLogger().info( "bye bye" );
				System.exit( 0 );
			}
		} );
		
		apriAction.addActionListener( new ActionListener()
		{ 
			public void actionPerformed( ActionEvent event ) 
			{
				// filtra le transizioni tra i tool ( cioe' solo su TabbedPane )
				final int selectedIndex = TabbedPane.getInstance().getTabbedPane().getSelectedIndex();
				// Tabs 0, 1 and 2 are handled below, and any later tab makes the item do nothing.
				// An index of -1 (no tab selected) passes this check, still opens an untitled
				// chooser, and matches no branch afterwards.
				if( selectedIndex > 2 ) return;
				// -------------------------------------------------------------
				
				Cursor dumpedCursor = frame.getCursor();
				// The wait cursor covers chooser setup; the outer finally puts back the saved
				// cursor even if something throws.
				frame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
				try
				{
				
					// qui vanno i comandi di "apertura file"-----------------
					JFileChooser chooser = new JFileChooser(); 
					
					// Hidden files are listed, and the chooser starts in the directory read from
					// the properties.
					chooser.setFileHidingEnabled( false );		
					chooser.setCurrentDirectory( PanelUtils.getDirectoryFromProperties() );
					chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
					chooser.setMultiSelectionEnabled( false );
					chooser.setDialogType( JFileChooser.OPEN_DIALOG );
					
					// Title depends on the tab: index 0 signs one document, 1 works on a folder, 2
					// verifies a document.
					if( selectedIndex == 0 ) 
					{
						chooser.setDialogTitle( "Seleziona il documento da firmare" );
					}
					if( selectedIndex == 1 )
					{
						chooser.setDialogTitle( "Seleziona la cartella coi documenti" );
						chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
					}
					if( selectedIndex == 2 )
					{
						chooser.setDialogTitle( "Seleziona il documento da verificare" );
					}
					
					chooser.setBackground( new Color( 130, 152, 180 ) );
					chooser.setForeground( new Color( 255, 255, 255 ) );
		            
		            // showOpenDialog blocks until the dialog closes; only APPROVE_OPTION counts as
		            // a selection, and cancel or close falls to the else branch.
		            if( chooser.showOpenDialog( frame ) == JFileChooser.APPROVE_OPTION )
		            { 	   	 	
		                File targetFile = chooser.getSelectedFile();	     
		                CRSManagerLogger.getLogger().info( "selected: " + targetFile.toString() );
		                		               		               		               		                	
		         		if( selectedIndex == 0 )
		         		{
		         			SignPanel sp = SignPanel.getInstance();
		         			sp.cleanPanel();
		         			sp.setFilenameEnablePIN( targetFile.toString() );
		         		}
		         		// The tab checks exclude each other because the index has one value: with
		         		// index 2, both earlier tests fail and only the verify branch runs.
		         		if( selectedIndex == 1 )
		         		{
		         			SignFolderPanel sp = SignFolderPanel.getInstance();
		         			sp.cleanPanel();
		         			sp.setFilenameEnablePIN( targetFile.toString() );
		         		}
		         		else if( selectedIndex == 2 ) 		
		         		{		         			
        	     			// handle di GlassPane
			         		RootPaneContainer root = ( RootPaneContainer ) menuBar.getTopLevelAncestor();
			         			         		
        		     		// The frame cursor is restored first; a wait cursor is then set on the
        		     		// visible glass pane, which covers the frame while verification runs
        		     		// synchronously in this listener.
        		     		try
			         		{
        	     				frame.setCursor( dumpedCursor );
				         		// Pauses 100 ms so the restored cursor is shown before the glass
				         		// pane appears; an interruption is ignored and the flow continues.
				         		try
								{
				         			// attende un momento x visualizzare il cursore correttamente ----
									Thread.sleep( 100 );
								} 
				         		catch( InterruptedException e ) 
								{
								}
								//----------------------------------------------------------------
			         			root.getGlassPane().setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
			         			root.getGlassPane().setVisible( true );
			         			
		         				// Clears the panel, sets the path, then verifies; doVerifySign
		         				// sits inside try so the glass pane is hidden even if it throws.
		         				VerifySignPanel vs = VerifySignPanel.getInstance();
		         				vs.cleanPanel();
		         				vs.setFilename( targetFile.toString() );
		         				vs.doVerifySign();
		         				
			         		}
		         			finally
		         			{
		         				// Always hides the glass pane and restores the saved cursor, so
		         				// the frame accepts input again.
		         				root.getGlassPane().setCursor( dumpedCursor );
		         				root.getGlassPane().setVisible( false );
		         			}
		         		}
		         		
		         		// forza il repaint del tabbed pane
		         		TabbedPane.getInstance().getTabbedPane().repaint();
		         	}
		            else
		            {	
		         		// On cancel, the current tab's panel is cleared so no earlier filename
		         		// stays in it.
		         		if( selectedIndex == 0 )
		         		{
		         			SignPanel sp = SignPanel.getInstance();
		         			sp.cleanPanel();
		         		}
		         		if( selectedIndex == 1 )
		         		{
		         			SignFolderPanel sp = SignFolderPanel.getInstance();
		         			sp.cleanPanel();
		         		}
		         		else if( selectedIndex == 2 ) 		
		         		{
		         			VerifySignPanel vs = VerifySignPanel.getInstance();
		         			vs.cleanPanel();
		         		}
		         	}
					// ------------------------------------------------------
				}
				finally 
				{
				  // Restores the cursor saved before the chooser, on every path through the
				  // handler.
				  frame.setCursor( dumpedCursor);
				}
			} } );
		
	}
}
