package it.selmelia.smartcard;

import com.sun.org.apache.xpath.internal.XPathAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Questa classe mette a disposizione numerosi metodi utili per utils generiche
 * 
 */
public class Utility 
{
	private static final String versionFilename		= "crsman_version.txt";
	
	/**
	 * Questo metodo permette di recuperare la versione corrente della distribuzione
	 * 
	 * @return				-> la versione corrente cosi' come recuperata dal server di supporto
	 */
	public static String getProductVersion()
	{
		String retString 	= null;
		try
		{
			String url			= PropertiesUtil.getProperties().getProperty("update.version.url", "http://updates.example/components/crsman_version");
			boolean downloadOK	= downloadFile(url, versionFilename);
			if (downloadOK == true)
			{
				byte[] versByte	= readFile(retriveFilePath() + File.separator + versionFilename);
				retString 		= new String (versByte);
			}
		}
		catch (Exception ex)
		{
			retString	= null;
		}
		finally
		{
			deleteFile (retriveFilePath() + File.separator + versionFilename);
		}
		return retString;
	}
	
	/**
	 * Questo metodo permette di effettuare il download di un file dal web
	 * 
	 * @param address
	 * @param localFileName
	 * @return			-> true e' il download ha avuto successo
	 * 					-> false altrimenti
	 */
	public static boolean downloadFile (String address, String localFileName) 
	{
	    long start = System.currentTimeMillis();
		String localFilePath		= retriveFilePath() + File.separator + localFileName;
        BufferedInputStream bis 	= null;
    	FileOutputStream fout 		= null;
    	HttpMethod method 			= null;
    	try 
    	{
    		HttpClient httpclient;
 
    		httpclient 	= new HttpClient();
    		/* Settiamo il timeout della connessione a 20 secondi */
    		httpclient.setTimeout(20000);
    		httpclient.setConnectionTimeout(20000);
 
    		CRSManagerLogger.getLogger().info("downloadFile() - Created an instance of 'Jakarta HttpClient'");
    		method = new GetMethod(address);
             int statusCode;
     		try 
     		{
     	    	statusCode	= httpclient.executeMethod(method);
     		} 
     		catch (Exception ex) 
     		{
     	    	CRSManagerLogger.getLogger().info("downloadFile() - Failed to download file: " + ex.toString());
     	    	CRSManagerLogger.getLogger().info("downloadFile() - ENDS");
     	    	return false;
     		}
     		
     		if (statusCode != HttpStatus.SC_OK) 
     		{  // Connection failed or error status
     			CRSManagerLogger.getLogger().info("downloadFile() - Failed to download file, status " + statusCode);
     			CRSManagerLogger.getLogger().info("downloadFile() - ENDS");
     			return false;
     		}

     		InputStream is	= method.getResponseBodyAsStream();
			CRSManagerLogger.getLogger().info("downloadFile() - correctly recovered InputStream from url: " + address);
     		
     		byte data[] = new byte[1024];
     		int count;

     		bis = new BufferedInputStream(is);
     		fout = new FileOutputStream(localFilePath);
			CRSManagerLogger.getLogger().info("downloadFile() - begin to write file: " + localFilePath);

             while ((count = bis.read(data, 0, data.length)) != -1)
             {
                 fout.write(data, 0, count);
             }

             CRSManagerLogger.getLogger().info("downloadFile() - File received");
             method.releaseConnection();

             CRSManagerLogger.getLogger().info("downloadFile() - connection with url released");
             fout.flush();
             
     	} 
     	catch (Exception ex) 
     	{
     		CRSManagerLogger.getLogger().info("downloadFile() - generic Exception downloading file:" + ex);
     		deleteFile(localFilePath);
     		return false;
     	} 
     	finally 
     	{
     		try 
     	    {
     			if (fout != null)
     				fout.close();
     	    } 
     	    catch (Exception ex) 
     	    {
     	    }
     	    try 
     		{
     	    	if (bis != null)
     	    		bis.close();
     	    } 
     		catch (Exception ex) 
     		{
     		}
     		if (method != null)
     			method.releaseConnection();
     		
     		long end	= System.currentTimeMillis();
     		CRSManagerLogger.getLogger().info("downloadFile() - time elapsed for download file: " + (end-start) + " ms");
     		
     	}
     	File f = new File (localFilePath);
     	
     	if (f.exists() && f.length() > 0)
     	{
			CRSManagerLogger.getLogger().info("downloadFile() - " + localFilePath + " exists with length: " + f.length());
     		return true;
     	}
     	else
     	{
 			CRSManagerLogger.getLogger().info("downloadFile() - downloaded file is void");
     		deleteFile(localFilePath);
     		return false;
     	}
 	}

	/**
	 * Questo metodo permette recuperare il path della directory dove 
	 * salvare i file (la directory "Downloads" nella home dell'utente).
	 * Il path viene resituito senza la barra terminale.
	 * 
	 * @return	String rappresentate il path della dir 
	 * 			dove salvare i file
	 */
	public static String retriveFilePath(){
		String userhome = System.getProperty("user.home");
		File f = new File (userhome + File.separator + "Downloads");
		f.mkdirs();
		f.setWritable(true);
		return f.getAbsolutePath();
	}

	/**
	 * Questo metodo permette di cancellare un file
	 * 
	 * @return	true		-> se il file viene cancellato con successo
	 * 			false		-> altrimenti
	 */
	public static boolean deleteFile(String filePath)
	{
		File f	= new File (filePath);
		System.gc();
		try 
		{
			Thread.sleep (500);
		}
		catch (InterruptedException intExc) { }
		boolean ret	= false;
		if (f.exists())
		{
			ret = f.delete ();
			CRSManagerLogger.getLogger().info("delete() - File " + filePath + " successfully deleted?: " + ret);
		}
		else
		{
			CRSManagerLogger.getLogger().info("delete() - File " + filePath + " doesn't exists!");
		}
		return ret;

	}
	
	/**
	 * Questa funzione persette di recuperare un file dal filesyste
	 * @param  String 		filepath			Full path to the file
	 * @return byte[] 		buff				The content of the specified file as bytes
	 */

	public static byte[] readFile(String filepath)
	{
		CRSManagerLogger.getLogger().info("readFile() - try to load: " + filepath);
		byte[] buff = null;
		FileInputStream fis = null;
		try
		{
			File f = new File(filepath);
			fis = new FileInputStream(f);
			buff = new byte[(int)f.length()];
			fis.read(buff, 0, buff.length);

		}
		catch(Exception e)
		{
			CRSManagerLogger.getLogger().warning("readFile() - Errore durante l'accesso al file:" +  filepath + " (" + e.toString() + ")");
		}
		finally
		{
			try
			{
				if(fis != null)
					fis.close();
			}
			catch(Exception e1)
			{
				
			}
		}
		return buff;
	}

	/**
	 * Questa funzione persette di recuperare un file dal filesyste
	 * @param  File 		f					The file to read
	 * @return byte[] 		buff				The content of the specified file as bytes
	 */

	public static byte[] readFile(File f)
	{
		byte[] buff = null;
		FileInputStream fis = null;
		try
		{
			CRSManagerLogger.getLogger().info("load: " + f.getAbsolutePath());
			fis = new FileInputStream(f);
			buff = new byte[(int)f.length()];
			fis.read(buff, 0, buff.length);

		}
		catch(Exception e)
		{
			CRSManagerLogger.getLogger().warning("Parser.readFile - couldn't read file. Exception: " + e.toString());
		}
		finally
		{
			try
			{
				if(fis != null)
					fis.close();
			}
			catch(Exception e1)
			{
			}
		}
		return buff;
	}

    /**
     * Compares two versions number by number, after trimming: "1.10" follows "1.9", and a missing
     * number counts as 0, so "1.0" equals "1.0.0".
     * @return	negative, zero or positive as v1 comes before, equals or follows v2
     */
    public static int compareVersions(String v1, String v2)
    {
      String[] a = v1.trim().split("\\.");
      String[] b = v2.trim().split("\\.");
      for (int i = 0; i < Math.max(a.length, b.length); i++)
      {
          int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
          if (diff != 0)
              return diff;
      }
      return 0;
    }

    public static String removeCharFromString(String s, char c) 
    { 
      StringBuffer r  = new StringBuffer (); 
      for (int i=0; i<s.length (); i++) 
      { 
          if (s.charAt (i)!=c) 
              r.append (s.charAt (i)); 
      } 
      return r.toString(); 
    }

	public static Document parse(File filename) throws IOException, FileNotFoundException
	{

		Document doc = null;

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// Disable external entities
			factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			doc = builder.parse(filename);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Utility - parse() - error parsing: " + filename);
			throw new IOException("error parsing: " + filename, e);
		}

		return doc;
	} // end parse()

	public static String getNodeValue (Node node, String path)
	{
		try 
		{
			Node root = XPathAPI.selectSingleNode(node, path);
			if (root != null)
			{
				NodeList nl = root.getChildNodes();
				for (int ii = 0; ii < nl.getLength(); ii++) 
				{
					Node child = nl.item(ii);
					if (child.getNodeType() == Node.TEXT_NODE) 
					{
						child.normalize();
						return child.getNodeValue();
					}
				}
				return null;
			}
			return null; 
		} 
		catch (Exception ex) 
		{ 
			return null; 
		} 
	}

	/**
	 * Questo metodo si occupa di creare il nome del file verificato a partire da quello da verificare
	 * 
	 * @param filenameToVerify	-> file da verificare di cui si vuole come viene nominato una volta verificato
	 * @return					-> il nome del file verificato del file passato come parametro
	 */
	public static String createVerifiedFilename(String filenameToVerify)
	{
		String outFilename	= filenameToVerify;
		if (filenameToVerify.endsWith(".p7m"))
		{
			outFilename	= filenameToVerify.substring(0, filenameToVerify.length()-4);
		}
		else
		{
			outFilename	= filenameToVerify + ".verified";
		}
		// nome file.p7m(1) sostituito col nome.
		if (outFilename.endsWith("(1)"))
		{
			outFilename	= outFilename.substring(0, outFilename.length()-3);
		}
		CRSManagerLogger.getLogger().info("createVerifiedFilename() - outFilename: " + outFilename);
		return outFilename;
	}	
	
}
