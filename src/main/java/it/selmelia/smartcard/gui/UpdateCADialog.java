/*
 * Runs in a background thread to refresh the application's data from a downloaded XML file. It
 * downloads the file, reads its release date, and compares that date with the one kept under the
 * "data.xml.digit.pa" property. Parsing happens only when the local date is strictly earlier.
 * After a successful parse, the new date is written back to the properties file and an
 * UpdateCAPanel is built with true. A failed download builds one with false instead.
 */
package it.selmelia.smartcard.gui;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.digitpa.Parser;
import it.selmelia.smartcard.digitpa.XmlDigitPA;
import it.selmelia.smartcard.digitpa.XmlDigitPABean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.JFrame;


public class UpdateCADialog extends Thread
{
    private JFrame jfc = null;
    
    public UpdateCADialog(JFrame jf)
    {
        this.jfc = jf;
    }

    public void run()
    {   
        try
        {
            // When download returns false, only the else branch at the end runs: it logs a warning
            // and builds an UpdateCAPanel with false.
            if(XmlDigitPA.download())
            {
                CRSManagerLogger.getLogger().info("xml digitPA scaricato!");
                File fileXmlDigitPA = XmlDigitPA.getDownloadedFile();
                
                XmlDigitPABean xmlBean = XmlDigitPA.dataRilascioFile(fileXmlDigitPA);
                
                Calendar dataXmlSito = xmlBean.getCalendar();
                // Calendar.MONTH is zero-based, so 1 is added to log a human month; January logs
                // as 1, not 0.
                CRSManagerLogger.getLogger().info("data rilascio xml sul sito digitPA -> " + dataXmlSito.get(Calendar.DATE) + "/" + 
                                                  (dataXmlSito.get(Calendar.MONTH) + 1) + "/" + 
                                                  dataXmlSito.get(Calendar.YEAR));  
                
                Properties property = PropertiesUtil.getProperties();
                String dataXmlDigitPA = property.getProperty("data.xml.digit.pa");
                Calendar dataXmlApp = XmlDigitPA.parseDate(dataXmlDigitPA);
                CRSManagerLogger.getLogger().info("data rilascio xml digitPA locale -> " + dataXmlApp.get(Calendar.DATE) + "/" + 
                                                  (dataXmlApp.get(Calendar.MONTH) + 1) + "/" + 
                                                  dataXmlApp.get(Calendar.YEAR));   
                
                // Equal dates count as already up to date and only log a message. An update
                // happens only when the local date is strictly before the downloaded one.
                if(dataXmlApp.before(dataXmlSito))
                {
                    boolean esitoUpdate = Parser.parse(xmlBean);
                    
                    // When parse returns false, the stored date stays as it was and no panel is
                    // shown, so the next run sees the same older date and tries again.
                    if(esitoUpdate)
                    {
                        property.setProperty("data.xml.digit.pa",  xmlBean.getStrData());
                        try (FileOutputStream out = new FileOutputStream(PropertiesUtil.getPropertiesPath())) {
                            property.store(out,null);
                        }
                        CRSManagerLogger.getLogger().info("property aggiornato con data xml digitPA!");
                        CRSManagerLogger.getLogger().info("c.a. CNS aggiornate!");
                        
                        new UpdateCAPanel(this.jfc, true);
                    }  
                } else
                    CRSManagerLogger.getLogger().info("c.a. CNS gia' aggiornate");
            } else
            {
                CRSManagerLogger.getLogger().warning("aggiornamento xml DigitPA fallito, si e' verificato un errore durante la connessione al sito https://applicazioni.cnipa.gov.it");
                new UpdateCAPanel(this.jfc, false);
            }
        }catch (Exception e) 
        {
            // errors during the update are logged; no panel is shown
            CRSManagerLogger.getLogger().warning("aggiornamento c.a. CNS fallito: " + e);
        }  
    }  
}
