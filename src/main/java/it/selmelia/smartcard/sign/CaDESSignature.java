/*
 * Builds a new CMS signed-data envelope with one signer over the given bytes, with the content
 * embedded. sign sets up providers the same way as the parallel signer: IAIK first, then a PKCS#11
 * provider bound to the first slot with a token, and then CMSSecurityProvider installed for IAIK
 * CMS. It logs in with the PIN and reads both the private key and the certificate under a single
 * label. It then attaches a SHA-256 SignerInfo with three signed attributes and encodes the result
 * into a byte array, and the actual signing happens during that encoding.
 */
package it.selmelia.smartcard.sign;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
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

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class CaDESSignature{

	/**
	 * Key for the native PKCS#11 library path in the properties given to IAIKPkcs11.
	 */
	private static final String PKCS11_NATIVE_MODULE = "PKCS11_NATIVE_MODULE";
	/**
	 * Entry in the PropertiesUtil properties that holds the library path.
	 */
	private static final String PATH_LIBRARY = "path.library";
		
	private PrivateKey signaturePriKey = null;
	private X509Certificate signingCertificate = null;
	private Provider IAIKp = null;
	private IAIKPkcs11 pkcs11Provider = null;
	private KeyStore tokenKeyStore = null;
	/**
	 * Decimal ID of the chosen slot; it is reset to null before each search.
	 */
	private String SlotSC = null;
	private CMSSecurityProvider cmsSecurityProvider = null;

public byte[] sign (String pin, byte dataToBeSigned[], String objectLabel) throws Exception
{
	
	CRSManagerLogger.getLogger().info("start creating CaDESEnvelope....");
	
	try 
	{
		
		//activate iaik as security provider
		IAIKp = new IAIK();
		Security.insertProviderAt(IAIKp, 1);
		CRSManagerLogger.getLogger().info("IAIK Security provider ok");

		Properties pkcs11prop = new Properties();

		Properties property = PropertiesUtil.getProperties();
		String libPath = property.getProperty(PATH_LIBRARY);

		pkcs11prop.put(PKCS11_NATIVE_MODULE, libPath);
		CRSManagerLogger.getLogger().info("setted pkcs11prop property " + PKCS11_NATIVE_MODULE + ": "+libPath );
		
		SlotSC=null;
		
		// Each pass either sets SlotSC or throws "Carta non rilevata", so the body runs once.
		while(SlotSC==null)
		{

		Module module = null;
		
		module =  IAIKPkcs11.getModule(pkcs11prop);
		Slot[] slots = null;
		
		// Only slots with a token present are listed.
		slots = module.getSlotList(true); 
				
				if(slots.length>0)
				{
					TokenInfo[] infos = new TokenInfo[slots.length];
					// use the first slot with a token present
				    for (int i=0; i<slots.length; i++) 
				    {
				    	// The loop breaks after the first pass, so slots[0] is the slot that gets
				    	// used.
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
		
		pkcs11prop.put("SLOT_ID", SlotSC);
	 
		pkcs11Provider = new IAIKPkcs11(pkcs11prop);
	 
			// The PKCS#11 provider goes in at position 1, ahead of IAIK, which was inserted at 1
			// just before.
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

			// From here on, IAIK CMS signing calls go through CMSSecurityProvider, which routes
			// token keys to the card.
			SecurityProvider.setSecurityProvider(cmsSecurityProvider);
		CRSManagerLogger.getLogger().info("CMS Security provider ok");

	tokenKeyStore = KeyStore.getInstance("PKCS11KeyStore");
	
	ByteArrayInputStream providerNameInputStream = null;
	
	// The keystore is loaded from a stream holding the provider name in UTF-8 with a null
	// password, after the PIN has been set on the provider.
	providerNameInputStream = new ByteArrayInputStream(pkcs11Provider.getName().getBytes("UTF-8"));
	
	//log in to the token with the user PIN
	 pkcs11Provider.setUserPIN(pin.toCharArray());
    tokenKeyStore.load(providerNameInputStream, null);
  
    // Key and certificate share objectLabel, so both objects on the token must carry the same
    // label.
    signaturePriKey = (PrivateKey) tokenKeyStore.getKey(objectLabel, null);

    if (signaturePriKey==null) {
    	CRSManagerLogger.getLogger().warning("Non ci sono chiavi di firma corrispondenti al template di ricerca");
    	throw new Exception("Non ci sono chiavi di firma corrispondenti al template di ricerca");
    }
	
    CertificateFactory cf = null;
	
		cf = CertificateFactory.getInstance("X.509");
	// A missing certificate makes getCertificate return null; the resulting NullPointerException
	// is wrapped by the outer catch.
	signingCertificate=(X509Certificate) cf.generateCertificate(
			new ByteArrayInputStream(tokenKeyStore.getCertificate(objectLabel).getEncoded()));

	ByteArrayInputStream is = new ByteArrayInputStream(dataToBeSigned);
    // create a new signed-data stream over the content (mode 1: content included)
    SignedDataStream signedData = new SignedDataStream(is, 1);
    
    
    // signer certificate as IAIK certificate
    iaik.x509.X509Certificate iaik_signer_cert = new iaik.x509.X509Certificate(signingCertificate.getEncoded());
    
    // set certificates
    signedData.setCertificates(new iaik.x509.X509Certificate[] { iaik_signer_cert });
    
    // The signer is identified by issuer and serial number of the token certificate, and the
    // SHA-256 constant is cloned so the shared instance is not modified.
    IssuerAndSerialNumber issuer= new IssuerAndSerialNumber(iaik_signer_cert);
    SignerInfo signerInfo = null;
	
	signerInfo = new SignerInfo(
	        issuer,(AlgorithmID) AlgorithmID.sha256.clone(),signaturePriKey);
	
	CRSManagerLogger.getLogger().info("algorithm sha256 setted");
	    
    Certificate[] certs = { iaik_signer_cert };
	// Signed attributes are the content type id-data, the current signing time and a
	// SigningCertificateV2 over the signer certificate.
	Attribute attContentType = new Attribute(new CMSContentType(	ObjectID.cms_data));
	Attribute attSigningTime = new Attribute(new SigningTime());
	Attribute attCertificateV2 = new Attribute(new SigningCertificateV2(
		certs, true));
	
	Attribute[] attributes = { attContentType, attSigningTime,
		attCertificateV2 };
	
	CRSManagerLogger.getLogger().info("attributes added");
	
	signerInfo.setSignedAttributes(attributes);
    
    //add the new SignerInfo
    signedData.addSignerInfo(signerInfo);
    

    // The embedded content is written in blocks of 1,024,000 bytes.
    signedData.setBlockSize(1024000);

    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // write the contentInfo-object to our outputStream
    ContentInfoStream cis = new ContentInfoStream(signedData);

    BufferedOutputStream bos = new BufferedOutputStream(out);


    CRSManagerLogger.getLogger().info("start signing....");
    
    // now write the contentInfo-object to the outputStream, that means we
    // create a signature, this may take some time
    cis.writeTo(bos);

    bos.flush();
    bos.close();

	// Read only after bos is closed, so every buffered byte has reached out.
	byte[] ret = out.toByteArray();

    out.flush();
    out.close();
    
    CRSManagerLogger.getLogger().info("CaDES sign executed!");
	
	return ret;

    }
	
catch (Throwable ex) 
{
	
	ex.printStackTrace();
	CRSManagerLogger.getLogger().warning("error - CaDES sign NOT executed:"+ex.getMessage());
	
	// Every Throwable is logged and rethrown wrapped in an Exception, so callers see a single
	// exception type.
	throw new Exception( ex);

      }
finally
{
	if (pkcs11Provider != null)
		Security.removeProvider(pkcs11Provider.getName());
}

  }

}
