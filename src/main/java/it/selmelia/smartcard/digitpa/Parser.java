/*
 * Refreshes the local store of CA certificates from a DOM already loaded in the bean. It collects
 * every X509Certificate element, copies the current store files into a tmp subfolder, empties the
 * store, then writes each decoded certificate to a file named from a SHA-1 digest of its subject
 * DN. A failed backup stops the run before anything is removed, and a failed delete triggers a
 * restore from tmp. Certificates that fail to decode or save are logged and skipped, and parse
 * still returns true.
 */
package it.selmelia.smartcard.digitpa;

import com.sun.org.apache.xpath.internal.XPathAPI;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.OSValidator;
import it.selmelia.smartcard.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parser 
{
	private static final String TMP_DIR			= "tmp";
	private static final String ELENCOPUBBLICO	= "elencopubblico";
	
	public static boolean parse(XmlDigitPABean xmlBean) 
	{
		NodeList listaCA = null; 
		try
		{
			Document dom = xmlBean.getDomDocument();
			// local-name() matches the element whatever namespace prefix the XML uses.
			listaCA = XPathAPI.selectNodeList(dom, "//*[local-name()='X509Certificate']");
			if (listaCA == null || listaCA.getLength() == 0)
			{
				CRSManagerLogger.getLogger().info("Parser.parse() - errore nel reperimento della ca dal file xml di digitPA: lista certificati vuota");
				return false;
			}

			CRSManagerLogger.getLogger().info("Parser.parse() - il file xml di digitPA contiene " + listaCA.getLength() + " nuove c.a. CNS");
		}
		catch(Exception e)
		{
			CRSManagerLogger.getLogger().info("Parser.parse() - errore nel reperimento della ca dal file xml di digitPA: " + e);
			return false;
		}
				
		String directoryElencoPubblico	= getDirectoryElencoPubblico();
		File fDirectoryElencoPubblico	= new File(directoryElencoPubblico);
		fDirectoryElencoPubblico.mkdirs();
				
		// The backup must succeed before any delete, so old certificates are never removed without
		// a copy in tmp.
		boolean backupOK	= creaBackup(fDirectoryElencoPubblico);
		if (backupOK)
		{
			CRSManagerLogger.getLogger().warning("Parser.parse() - backup delle vecchie ca CNS ok");						
						
			boolean deleteOK	= cancellaCA(fDirectoryElencoPubblico);
			if (deleteOK)
			{
				CRSManagerLogger.getLogger().warning("Parser.parse() - delete delle vecchie ca CNS ok");						
			}
			else
			{
				CRSManagerLogger.getLogger().info("Parser.parse() - errore durante la delete delle vecchie ca CNS. Aggiornamento fallito, ripristino quelle di backup");
				
				// Some files may already be gone at this point; copying tmp back rewrites every
				// backed-up name into the store.
				ripristinaVecchieCA(fDirectoryElencoPubblico);
				
				return false;
			}
		}
		else
		{
			CRSManagerLogger.getLogger().warning("Parser.parse() - errore durante il backup delle vecchie ca CNS. Aggiornamento fallito");
			return false;
		}
						
		String dnCert	= null;
		for (int i = 0; i < listaCA.getLength(); i++) 
		{
			FileOutputStream fos	= null;
			// Each certificate has its own try, so a bad entry is logged and the loop goes on to
			// the next.
			try
			{
				Node caNode 				= listaCA.item(i);
	    		String caCertBase64 		= getNodeValue(caNode);
	    		byte[] decodedCert  		= Base64.decode (caCertBase64); 

				InputStream inStream 		= new ByteArrayInputStream (decodedCert);
				CertificateFactory cf 		= CertificateFactory.getInstance ("X.509");
				X509Certificate cert 		= (X509Certificate)cf.generateCertificate (inStream);
				inStream.close ();
	
				dnCert	= cert.getSubjectDN ().toString ();
				
				Sha1Man sha1Man 		= new Sha1Man();
				// The file name depends only on the subject DN, so two certificates with the same
				// subject share one file and the later one overwrites the earlier.
				String digestDn		= Sha1Man.toString (sha1Man.getDigest (dnCert.getBytes()));
				String nomeCA	    = directoryElencoPubblico + File.separator + digestDn;
				fos 				= new FileOutputStream(new File(nomeCA));
				fos.write(decodedCert);
				
			}
			catch(Exception e)
			{
				CRSManagerLogger.getLogger().warning("Parser.parse() - errore nel salvataggio della c.a.:  " + dnCert);
			}
			finally
			{
				try
				{
					if(fos != null)
						fos.close();
				}
				catch(IOException ioe)
				{
				}
				
			}
		}
		
	    // Cancellazione dei file nella directory di backup tmp
		File tmpDirectory	= new File(getDirectoryElencoPubblico() + File.separator + TMP_DIR); 
		// This runs last so the backup stays available through the whole write loop. cancellaCA
		// skips subfolders, which is also why clearing the store leaves tmp in place.
		cancellaCA(tmpDirectory);
		
		return true;

	}	
	
	/**
	 * Only plain files are copied, so tmp is never copied into itself; the first write failure
	 * returns false at once.
	 */
	private static boolean creaBackup(File dirElencoPubblico)
	{
		File dirElencoPubblicoTmp	= new File (dirElencoPubblico.getAbsolutePath() + File.separator + TMP_DIR);
		dirElencoPubblicoTmp.mkdirs();
		
		File[] fileList 	= dirElencoPubblico.listFiles();
		File fileCA			= null;
		FileOutputStream fos	= null;
		for (int i=0; i<fileList.length; i++)
		{
			fileCA	= fileList[i];
			if (fileCA.isFile())
			{
				try
				{
					fos = new FileOutputStream(new File(dirElencoPubblicoTmp.getAbsolutePath() + File.separator + fileCA.getName()));
					fos.write(Utility.readFile(fileCA));		
				}
				catch(Exception e)
				{
					CRSManagerLogger.getLogger().warning("Parser.creaBackup() - error on backup copy. Exception: " + e.toString());
					return false;
				}
				finally
				{
					try
					{
						if(fos != null)
							fos.close();
					}
					catch(IOException ioe)
					{
					}
				}
			}
		}
		return true;
	}
	
	private static void ripristinaVecchieCA(File dirElencoPubblico)
	{
		File dirElencoPubblicoTmp	= new File (dirElencoPubblico.getAbsolutePath() + File.separator + TMP_DIR);
		// Creating the folder keeps listFiles from returning null when no backup folder exists.
		dirElencoPubblicoTmp.mkdirs();
		
		File[] fileList 	= dirElencoPubblicoTmp.listFiles();
		File fileCA			= null;
		FileOutputStream fos	= null;
		for (int i=0; i<fileList.length; i++)
		{
			fileCA	= fileList[i];
			if (fileCA.isFile())
			{
				try
				{
					fos = new FileOutputStream(new File(dirElencoPubblico.getAbsolutePath() + File.separator + fileCA.getName()));
					fos.write(Utility.readFile(fileCA));
				}
				catch(Exception e)
				{
					CRSManagerLogger.getLogger().warning("Parser.creaBackup() - error on restore copy operation. Exception: " + e.toString());
				}
				finally
				{
					try
					{
						if(fos != null)
							fos.close();
					}
					catch(IOException ioe)
					{
					}
				}
			}
		}
	}
	
	private static boolean cancellaCA(File caDirectory)
	{
		File[] fileList 	= caDirectory.listFiles();
		File f				= null;
		// listFiles gives null for a missing folder, so callers pass folders that exist.
		// Subfolders are left alone, and the first file that cannot be deleted ends the run with
		// false.
		for (int i=0; i<fileList.length; i++)
		{
			f	= fileList[i];
			if (f.isFile())
			{
		    	try
		    	{
		    		if (!f.delete())
		    			throw new IOException("cannot delete " + f.getName());
		    	}
				catch(Exception e)
				{
					CRSManagerLogger.getLogger().warning("Parser.creaBackup() - error delete old ca. Exception: " + e.toString());
					return false;
				}
		    	  
			}
		}
		return true;
	}
	
	/**
	 * Returns the value of the first direct text child, or null if there is none; text spread over
	 * several nodes is not joined.
	 */
	public static String getNodeValue(Node node){
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node child = nl.item(i);
			if (child.getNodeType() == Node.TEXT_NODE) {
				child.normalize();
				return child.getNodeValue();
			}
		}
		return null;
	}
	
	private static String getDirectoryElencoPubblico()
	{
		String directoryElencoPubblico	= null;
		// On Linux and Windows the store is a relative path beside the working directory;
		// elsewhere it is an absolute path under user.dir.
		if(OSValidator.isLinux() || OSValidator.isWindows())
		{
			directoryElencoPubblico	= ".." + File.separator + ELENCOPUBBLICO;
		}
		else
		{
			directoryElencoPubblico	= System.getProperty("user.dir") + File.separator + ELENCOPUBBLICO;
		}	
		return directoryElencoPubblico;
	}

}
