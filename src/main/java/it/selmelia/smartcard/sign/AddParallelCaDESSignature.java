/*
 * Adds one more signer to an existing CMS signed-data file, but only after all of its current
 * signatures verify. addParallelSignature reads and checks the file with CMSVerifierBC. It then
 * registers the IAIK provider and a PKCS#11 provider bound to the first slot that holds a token.
 * It installs CMSSecurityProvider so IAIK CMS signs through the token, logs in with the PIN and
 * loads the key and certificate by their labels. Finally it reparses the file as a
 * SignedDataStream, appends the certificate and a SHA-256 SignerInfo, and encodes the whole
 * envelope into the returned byte array.
 */
package it.selmelia.smartcard.sign;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.cms.ContentInfo;
import iaik.cms.ContentInfoStream;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SecurityProvider;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.cms.attributes.CMSContentType;
import iaik.cms.attributes.SigningTime;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.security.provider.IAIK;
import iaik.smime.ess.SigningCertificateV2;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.sign.pkimw.CMSSignaturesResult;
import it.selmelia.smartcard.sign.pkimw.CMSVerifierBC;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class AddParallelCaDESSignature{

	/**
	 * Key under which the native PKCS#11 library path is passed both to IAIKPkcs11.getModule and
	 * to the IAIKPkcs11 constructor.
	 */
	private static final String PKCS11_NATIVE_MODULE = "PKCS11_NATIVE_MODULE";
	/**
	 * Entry in the PropertiesUtil properties that holds the native library path.
	 */
	private static final String PATH_LIBRARY = "path.library";

	/**
	 * These fields are overwritten on every call to addParallelSignature, so an instance carries
	 * only the state of its last call.
	 */
	private PrivateKey signaturePriKey = null;
	private X509Certificate signingCertificate = null;
	private Provider IAIKp = null;
	private IAIKPkcs11 pkcs11Provider = null;
	private KeyStore tokenKeyStore = null;
	/**
	 * Decimal string of the chosen slot ID, later passed to the provider as SLOT_ID.
	 */
	private String SlotSC = null;
	private CMSSecurityProvider cmsSecurityProvider = null;

	/**
	 * aggiunge una firma parallela alla busta firmata dall'utente 
	 * @return
	 * @throws Exception
	 */
	public byte[] addParallelSignature(String pin, String filePath, String certObjectLabel, String keyObjectLabel) throws Exception {
		
		CRSManagerLogger.getLogger().info("start adding parallel CaDES signature....");

		/***************************verifica firma***************************************************/
		
		CRSManagerLogger.getLogger().info("addParallelSignature - start verify signatures");

		// The whole file is loaded into memory for verification; the same path is opened again
		// further down as a stream for CMS parsing.
		byte[] content = readFile(filePath);
		
		if(content == null)
			throw new Exception("Una delle firme precedenti non e'stata verificata: file content null");
		
		//verifica tutte le firme
		CMSVerifierBC ver = new CMSVerifierBC();
		
		// A nonzero error code stops the method here, before any provider is registered or the PIN
		// reaches the token.
		CMSSignaturesResult csr= ver.verifySignatures(content);
		    
         if(csr.getErrCode()!=0) {
        	 CRSManagerLogger.getLogger().info("addParallelSignature - all signatures NOT verified!!");
             throw new Exception("Una delle firme precedenti non e'stata verificata. "+csr.getErrCode());
         }
         
           /*************************************verifica firma fine******************************************/

		CRSManagerLogger.getLogger().info("addParallelSignature - all signatures verified successfully");
		
		// Declared outside the try so the catch block can close whichever streams were opened
		// before a failure.
		ByteArrayInputStream providerNameInputStream = null;
		FileInputStream signedFileStream = null;
		BufferedOutputStream bos =null;
        ByteArrayOutputStream out = null;
		
		try {
			
			//activate iaik as security provider
			IAIKp = new IAIK();
			// Position 1 puts IAIK ahead of all providers registered so far; the PKCS#11 provider
			// inserted later takes position 1 and pushes IAIK to 2.
			Security.insertProviderAt(IAIKp, 1);
			CRSManagerLogger.getLogger().info("IAIK Security provider ok");

			Properties pkcs11prop = new Properties();

			Properties property = PropertiesUtil.getProperties();
			String libPath = property.getProperty(PATH_LIBRARY);

			pkcs11prop.put(PKCS11_NATIVE_MODULE, libPath);
			CRSManagerLogger.getLogger().info("setted pkcs11prop property " + PKCS11_NATIVE_MODULE + ": "+libPath );
			
			SlotSC=null;
			
			// Each pass either sets SlotSC or throws, so the body runs once.
			while(SlotSC==null)
			{
	
			Module module = null;
			
			module =  IAIKPkcs11.getModule(pkcs11prop);
			Slot[] slots = null;
			
			// Passing true returns only slots that currently hold a token.
			slots = module.getSlotList(true); 
					
					if(slots.length>0)
					{
						TokenInfo[] infos = new TokenInfo[slots.length];
						// use the first slot with a token present
					    for (int i=0; i<slots.length; i++) {
					    	// The loop breaks after its first pass, so slots[0] is always the slot
					    	// used; reading its token info also makes an unreadable token fail
					    	// here.
					    	infos[i] = slots[i].getToken().getTokenInfo();
					    	SlotSC = Long.toString(slots[i].getSlotID());
					    	break;
					    }

					    if (SlotSC == null) {
							throw new Exception("Carta non rilevata");
						}

					} 
					else 
					{
						throw new Exception("Carta non rilevata");
					}
			}
			// SLOT_ID binds the new provider to the slot found above.
			pkcs11prop.put("SLOT_ID", SlotSC);
	
			pkcs11Provider = new IAIKPkcs11(pkcs11prop);
	
				Security.insertProviderAt(pkcs11Provider,1);
	
			CRSManagerLogger.getLogger().info("IAIKPkcs11 Security provider ok");

				//create a new instance of our security provider
				try 
				{
					cmsSecurityProvider = new CMSSecurityProvider(pkcs11Provider);
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
					throw new Exception(ex.getMessage());
				}
				// Global setting for IAIK CMS: when the SignerInfo is written, its signature is
				// computed through CMSSecurityProvider.calculateSignatureFromHash, which sends
				// token keys to the card.
				SecurityProvider.setSecurityProvider(cmsSecurityProvider);
				CRSManagerLogger.getLogger().info("CMS Security provider ok");

				
               tokenKeyStore = KeyStore.getInstance("PKCS11KeyStore");
				
				
				// The keystore is loaded from a stream holding the PKCS#11 provider's name in
				// UTF-8, with a null password; the user PIN set just before supplies the login.
				providerNameInputStream = new ByteArrayInputStream(pkcs11Provider.getName().getBytes("UTF-8"));
				
				//log in to the token with the user PIN
				 pkcs11Provider.setUserPIN(pin.toCharArray());
	            tokenKeyStore.load(providerNameInputStream, null);
	          

	            // The key is looked up by keyObjectLabel and the certificate by certObjectLabel,
	            // so the two objects may carry different labels.
	            signaturePriKey = (PrivateKey) tokenKeyStore.getKey(keyObjectLabel, null);

                if (signaturePriKey==null) {
                	CRSManagerLogger.getLogger().warning("Non ci sono chiavi di firma corrispondenti al template di ricerca");
                	throw new Exception("Non ci sono chiavi di firma corrispondenti al template di ricerca");
                }
                
                CertificateFactory cf = null;
				
					cf = CertificateFactory.getInstance("X.509");
				// If no certificate exists under the label, getCertificate returns null and the
				// NullPointerException is reported through the outer catch.
				signingCertificate=(X509Certificate) cf.generateCertificate(new ByteArrayInputStream(tokenKeyStore.getCertificate(certObjectLabel).getEncoded()));
                
                CRSManagerLogger.getLogger().info("Get signedData from input stream");
                
                // the existing signed data
                ContentInfo 	localContentInfo 	= null;
                SignedDataStream signedData 		= null;

                try
                {
                	// A file whose content is not signed-data fails the cast, and the error is
                	// reported as a wrong input format.
                	localContentInfo 	= new ContentInfo(signedFileStream = new FileInputStream(new File(filePath)));
                	signedData			= (SignedDataStream) localContentInfo.getContent();
                }
                catch(Exception ex)
                {
                	CRSManagerLogger.getLogger().warning("Il formato dei dati di input non sembra essere corretto. " + ex.getMessage());
                	throw new Exception("Il formato dei dati di input non sembra essere corretto. " + ex.getMessage());
                }
                
                CRSManagerLogger.getLogger().info("Get signedData from input stream: ok");
                
                Certificate[] certs = signedData.getCertificates();
                // The certificate is re-encoded as an IAIK X509Certificate, the type that the IAIK
                // CMS classes below are given.
                iaik.x509.X509Certificate iaik_signer_cert = new iaik.x509.X509Certificate(signingCertificate.getEncoded());
                
                // aggiungo nuovo certificato del nuovo signer
                Certificate[] newCerts = new Certificate[certs.length + 1]; 
                // Example: with 2 embedded certificates, newCerts has length 3 and the new signer
                // goes to index 2; the code does not check whether that certificate is already
                // present.
                System.arraycopy(certs, 0, newCerts, 0, certs.length);
                newCerts[certs.length] = iaik_signer_cert;
                
                CRSManagerLogger.getLogger().info("add new signer cert: ok");
                
                // set certificates
                signedData.setCertificates(newCerts);
    
                // create new SignerInfo   
                 SignerInfo signerInfo = null;
				
					// IssuerAndSerialNumber names the signer; the SHA-256 constant is cloned so
					// that the shared AlgorithmID instance is not modified.
					signerInfo = new SignerInfo(
				            new IssuerAndSerialNumber(iaik_signer_cert),
				                (AlgorithmID) AlgorithmID.sha256.clone(),
				                 signaturePriKey);
				                 
                CRSManagerLogger.getLogger().info("create new SignerInfo: ok");
                
                Certificate[] signer_certs = { iaik_signer_cert };
				// The signed attributes are the content type id-data, a signing time taken when
				// the object is created, and a SigningCertificateV2 built over the signer
				// certificate.
				Attribute attContentType = new Attribute(new CMSContentType(
					ObjectID.cms_data));
				Attribute attSigningTime = new Attribute(new SigningTime());
				Attribute attCertificateV2 = new Attribute(new SigningCertificateV2(
					signer_certs, true));
				Attribute[] attributes = { attContentType, attSigningTime,
					attCertificateV2 };
				signerInfo.setSignedAttributes(attributes);            

					//add the new SignerInfo
                 signedData.addSignerInfo(signerInfo);
                 
                 CRSManagerLogger.getLogger().info("add the new SignerInfo to signedData: ok");
                 
                // Block size used when the content is written out in stream form: 1,024,000 bytes.
                signedData.setBlockSize(1024000);
                

                out = new ByteArrayOutputStream();

                // write the contentInfo-object to our outputStream
               ContentInfoStream cis = new ContentInfoStream(signedData);

               bos = new BufferedOutputStream(out);

		       CRSManagerLogger.getLogger().info("start signing....");

                // now write the contentInfo-object to the outputStream, that means we
                // create a signature, this may take some time
                cis.writeTo(bos);
                // Closing bos pushes its buffered bytes into out, so toByteArray below sees the
                // complete encoding.
                bos.flush();
                bos.close();

			    byte[] ret = out.toByteArray();

                out.flush();
                out.close();
                
				if (null!=providerNameInputStream)
                    providerNameInputStream.close();
				if (null!=signedFileStream)
					signedFileStream.close();
				
				CRSManagerLogger.getLogger().info("Add parallel signature CaDES executed!");
				
				return ret;
	        
            
    	}
		catch (Throwable ex) 
		{
            // Any Throwable, including Errors, ends here; open streams are closed and the cause is
            // rethrown wrapped in an Exception.
            if (null!=out)
                out.close();
            if (null!=bos)
                bos.close();
            if (null!=providerNameInputStream)
            	providerNameInputStream.close();
            if (null!=signedFileStream)
            	signedFileStream.close();
            
            ex.printStackTrace();
            CRSManagerLogger.getLogger().warning("error - Add parallel signature CaDES NOT executed:"+ex.getMessage());
			throw new Exception(ex);
			
		}
		finally
		{
			if (null!=pkcs11Provider)
				Security.removeProvider(pkcs11Provider.getName());
		}

		
	}	
	
	/**
	 * Reads the stream one byte at a time until -1 and returns the collected bytes; on any
	 * exception it returns null, and it never closes the stream.
	 */
	public byte[] toByteArray(InputStream is){
		try{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	 
		int reads=is.read();
	 
		while(reads!=-1){
		    baos.write(reads); 
		    reads=is.read();
		}
		 
		return baos.toByteArray();
	 
		}
		catch(Exception e){}
		  return null;
	}
	
	/**
	 * Sizes the buffer from File.length cast to int, fills it with a single read call and closes
	 * the stream in finally whether or not the read succeeded.
	 */
	private byte[] readFile(String currentFileName) throws Exception {
		
		FileInputStream fis = null;
		
		try {
		
			byte[] buff = null;
		
			File f = new File(currentFileName);

			fis = new FileInputStream(f);
		
			buff = new byte[(int) f.length()];
			
			fis.read(buff, 0, buff.length);
			
			return buff;
			
		} catch (Exception e) {
			throw e;
		} finally {
			try{if (fis!=null) fis.close();}catch (Exception e){}
		}
		
	}

}
