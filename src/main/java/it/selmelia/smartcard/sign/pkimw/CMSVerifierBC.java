/*
 * Checks the signatures in a CMS/PKCS#7 signed-data blob with Bouncy Castle and gathers the
 * overall outcome and per-signer details into a CMSSignaturesResult. verifySignatures parses the
 * blob and takes out the enclosed content. It verifies each signer against its certificate from
 * the embedded store, then reads the signing time, digest algorithm, signing-certificate-v2 and
 * content-type attributes to mark the signature as plain PKCS#7 or CAdES. findCertificatePolicyId
 * marks a CAdES signature back to PKCS#7 when the certificate lacks a given policy. When the
 * content is itself CMS, the method calls itself on it, and signers_info and clear_doc are
 * instance fields that these nested calls share.
 */
package it.selmelia.smartcard.sign.pkimw;

import it.selmelia.smartcard.CRSManagerLogger;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;

public class CMSVerifierBC
{
  /**
   * Identifiers are kept as dotted strings because the code compares them with the strings Bouncy
   * Castle returns from getDigestAlgOID and with DERObjectIdentifier lookups.
   */
  private static final String OID_SIGNING_TIME            = "1.2.840.113549.1.9.5";
  private static final String OID_CONTENT_TYPE            = "1.2.840.113549.1.9.3";
  private static final String OID_SIGNING_CERTIFICATE_V2  = "1.2.840.113549.1.9.16.2.47";
  private static final String OID_SHA_1                   = "1.3.14.3.2.26";
  private static final String OID_SHA_256                 = "2.16.840.1.101.3.4.2.1";
  private static final String OID_CNS_CERTIFICATE_POLICY_FEA  = "1.3.76.16.2.1";

  /**
   * Gets one entry per signer, failed ones included, at every nesting level; nothing here clears
   * it between calls, so reusing an instance keeps earlier entries.
   */
  private Vector<CMSSignatureInfo>  signers_info = new Vector<CMSSignatureInfo>();
  /**
   * Holds the enclosed content; a nested call overwrites it, so after recursion it is the
   * innermost document.
   */
  private byte[]  clear_doc = null;
  
  public CMSVerifierBC(){}
  
  public CMSSignaturesResult verifySignatures(byte[] signedData)
  {
  	// The "BC" provider name used below needs this registration; Security.addProvider returns -1
  	// and adds nothing when a provider of that name is already installed.
  	Security.addProvider(new BouncyCastleProvider());
    CMSSignaturesResult CMSsr = new CMSSignaturesResult();
    
    CMSSignedData cms = null;
    try 
    {

      // Any parse failure means the input is not CMS signed-data, so the method returns at once
      // with the not-PKCS7 code and an empty signer list.
      cms = new CMSSignedData(signedData);
    } 
    catch (Exception e) {
      CRSManagerLogger.getLogger().info("file is not signed: " + e.getMessage());
      CMSsr.setErrCode(DefCpki.PKIERROR_SIGNED_DATA_IS_NOT_PKCS7);
      CMSsr.setErrDesc("Il file non e'firmato");
      CMSsr.setSignatureStatus(false);
      return CMSsr;
    }
    
    CRSManagerLogger.getLogger().info("file is signed");
    
    boolean yetSigned = false;
                             
    try {
      
      CMSProcessable signedContent = cms.getSignedContent();
      // For a detached signature getSignedContent returns null, so this line throws and the catch
      // below reports the file as not signed.
      clear_doc = (byte[]) signedContent.getContent();
      // if the content parses as CMS too, the document is signed more than once
      try 
      {
        // A successful parse means the content is itself signed (nested signing), which starts the
        // recursive check after the signer loop.
        new CMSSignedData(clear_doc);
        yetSigned = true;
      } catch (Exception e) 
      {
        yetSigned = false;
      }
      
      
    } catch (Exception e) 
    {
      CRSManagerLogger.getLogger().info("Errore getting clear document: " + e);
      CMSsr.setErrCode(DefCpki.PKIERROR_SIGNED_DATA_IS_NOT_PKCS7);
      CMSsr.setErrDesc("Il file non e'firmato");
      CMSsr.setSignatureStatus(false);
      return CMSsr;
    }  
    
    // The overall status starts true; a failing signer or a failing nested level turns it false,
    // and nothing turns it back.
    CMSsr.setErrCode(0);  
    CMSsr.setErrDesc("");
    CMSsr.setSignatureStatus(true);

    Store store = cms.getCertificates();
    SignerInformationStore signers = cms.getSignerInfos();
      
    Collection c = signers.getSigners();
    CRSManagerLogger.getLogger().info("current signature nr: " + c.size());
      
    if (c.size() > 1) {
      CRSManagerLogger.getLogger().info("found parallel signatures type");
    }

            
    // Counter used only in log messages, starting at 1.
    int cont = 1;
    Iterator it1 = c.iterator();
    while (it1.hasNext()) {
      CRSManagerLogger.getLogger().info("Checking signature " + cont);
      CMSSignatureInfo cms_signer_info = new CMSSignatureInfo();         
      
      SignerInformation signer = (SignerInformation) it1.next();
      
      try {
      // Matches certificates by the signer's issuer and serial or key id; if none match,
      // certIt.next() throws, and the catch marks this signer as not verified.
      Collection certCollection = store.getMatches(signer.getSID());
      Iterator certIt = certCollection.iterator();
    
      X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();
            
      CRSManagerLogger.getLogger().info("signer: " + 
         		certHolder.getSubject().toString());      
                  
      	     	
                
        // The JCA certificate is needed both by the verifier builder and by the policy lookup
        // later.
        X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certHolder);
        
        // A false result is turned into an exception so that the one catch block below records
        // every kind of failure the same way.
        if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))) {
        	CRSManagerLogger.getLogger().info("signature verified");
        }
        else {
        	throw new Exception("Verifica della firma fallita");
        }
        
       AttributeTable attrTable = signer.getSignedAttributes();
       if (attrTable != null)
       {
       	 Attribute attrST = attrTable.get(new DERObjectIdentifier(OID_SIGNING_TIME));
       	 if (attrST != null)
       	 {
       	   ASN1Set val = attrST.getAttrValues(); 	   
       	   if (val != null)
       	   {
       	     // Only the first attribute value is read; a signing time encoded as GeneralizedTime
       	     // rather than UTCTime is skipped without a log line.
       	     DERObject derObj = (DERObject) val.getObjectAt(0); 	     
       	     if (derObj instanceof DERUTCTime)
       	     {
       	       
       	       Date signingTime = null;
       	       signingTime = ((DERUTCTime) derObj).getDate();
       	       if (signingTime != null)
       	       {
       	         cms_signer_info.setSigningTime(signingTime);
       	       	 CRSManagerLogger.getLogger().info("signing time: " + signingTime.toGMTString());
       	       }
       	       else
       	       {
       	       	 CRSManagerLogger.getLogger().warning("signing time non presente");
       	       } 	
       	     }
       	   }
       	 }
       	 
         // SHA-1 means plain PKCS#7, and SHA-256 means CAdES only if signing-certificate-v2 is
         // present, otherwise the signer fails. Any other digest algorithm leaves setP7 uncalled
         // here.
         if (signer.getDigestAlgOID().equals(OID_SHA_1))
         {
           CRSManagerLogger.getLogger().info("firma PKCS#7 (DigestAlgorithm SHA-1)");
           cms_signer_info.setP7(true);
         }
         else if (signer.getDigestAlgOID().equals(OID_SHA_256))
         {
           
           Attribute attrSCV2 = attrTable.get(new DERObjectIdentifier(OID_SIGNING_CERTIFICATE_V2));
       	   
           if (attrSCV2 == null || signer.getDigestAlgOID().equals(OID_SHA_256) == false)
           {
           	CRSManagerLogger.getLogger().warning("firma PKCS#7 (DigestAlgorithm SHA-256 ma signing certificate V2 assente)");
            throw new Exception("Firma CAdES senza attributo obbligatorio SigningCertificateV2");
           }
           else
           {
             CRSManagerLogger.getLogger().info("firma CAdES (DigestAlgorithm SHA-256 + signing certificate V2)");
             cms_signer_info.setP7(false);
           }
         	
            	
         }
               	
       	        
       	 
       	  String contType = null;
       	  // The four known PKCS#7 content-type identifiers get readable labels; any other value is
       	  // stored in its string form.
       	  Attribute attrCT = attrTable.get(new DERObjectIdentifier(OID_CONTENT_TYPE));
       	    
       	  if (attrCT != null)
       	  {
       	    ASN1Set val = attrCT.getAttrValues();
       	    if (val != null)
       	    {
       	      DERObject derObj = (DERObject) val.getObjectAt(0);
       	      if (derObj.toString().equals("1.2.840.113549.1.7.1"))
       	      {
       	      	contType = "RSA data";
       	      }
       	      else if (derObj.toString().equals("1.2.840.113549.1.7.2"))
       	      {
       	      	contType = "RSA signedData";
       	      }
       	      else if (derObj.toString().equals("1.2.840.113549.1.7.3"))
       	      {
       	      	contType = "RSA envelopedData";
       	      }
       	      else if (derObj.toString().equals("1.2.840.113549.1.7.4"))
       	      {
       	       	contType = "RSA signEnvData";
       	      }
       	      else 
       	      {
       	       	contType = derObj.toString();
       	      }
       	        
       	      cms_signer_info.setContentType(contType);
       	      CRSManagerLogger.getLogger().info("content type: " + contType);
       	    }
       	  }
       	  else
       	  {
       	  	CRSManagerLogger.getLogger().warning("content type non specificato");
       	  }
        
       }
       else
       {
       	CRSManagerLogger.getLogger().info("SignedAttributes non trovati");
        // Without signed attributes there is nothing that marks CAdES, so the signature counts as
        // PKCS#7.
        cms_signer_info.setP7(true);
       }
      
       // The certificate is encoded again into the IAIK type that CMSSignatureInfo stores.
       iaik.x509.X509Certificate iaikCert = new iaik.x509.X509Certificate(cert.getEncoded());
       cms_signer_info.setSignerCert(iaikCert);
        
       // A signature seen as CAdES becomes PKCS#7 when its certificate lacks the policy; an
       // exception thrown while parsing the policies lands in the catch and fails the signer.
       if (cms_signer_info.isP7() == false)
       {
         if (findCertificatePolicyId(cert, OID_CNS_CERTIFICATE_POLICY_FEA) == false)
         {
         	CRSManagerLogger.getLogger().info("Certificate policy " + OID_CNS_CERTIFICATE_POLICY_FEA +" non trovata");
           cms_signer_info.setP7(true);
         }
       }
       
      } 
      catch (Exception e) 
      {
        // The signer entry is still added below, keeping whatever fields were set before the
        // failure, such as signing time.
        CRSManagerLogger.getLogger().warning("signature not verified: " + e.getMessage());
        CMSsr.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
        CMSsr.setSignatureStatus(false);
        CMSsr.setErrDesc("Almeno una firma non e'stata verificata.");
        cms_signer_info.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
        cms_signer_info.setErrDesc("Firma non verificata. " + e.getMessage());
      }
      
      CRSManagerLogger.getLogger().info("check signature " + cont + " ends. Continue with next one, if present");
      signers_info.add(cms_signer_info);
      
      cont++;
      
     }
        
     // A failing nested level replaces this level's error code and description; a passing nested
     // level leaves them as they are. The nested call adds its own signers to the shared list.
     if (yetSigned == true)
     {
       CRSManagerLogger.getLogger().info("document is yet signed (matrioska type), calling verifySignatures method");
	   if (clear_doc != null) {
		   CMSSignaturesResult inner = verifySignatures(clear_doc);
		   if (!inner.isSignatureStatus()) {
		     CMSsr.setErrCode(inner.getErrCode());
		     CMSsr.setSignatureStatus(false);
		     CMSsr.setErrDesc(inner.getErrDesc());
		   }
		}
     }
           
     // After recursion this is the innermost content, so the result returns the document with
     // every signing layer removed.
     if (clear_doc != null)
     {
       CRSManagerLogger.getLogger().info("clear document dimension: " + clear_doc.length + " byte");
       CMSsr.setClearDoc(clear_doc);
     }

     // The count covers signers from every nesting level, because the list is shared.
     CMSsr.setNSigners(signers_info.size());    
     CRSManagerLogger.getLogger().info("total signatures: " + signers_info.size());
     CMSsr.setSignersInfo(signers_info);
    
     return CMSsr;
    }



    /**
     * Returns true as soon as a policy identifier equals policyOID, ignoring case, and false when
     * the extension is absent, empty or has no match. Example: policies A and B with policyOID B
     * logs A and then B, and returns true on the second pass.
     */
    public boolean findCertificatePolicyId(X509Certificate cert, String policyOID) throws Exception
    {
      boolean brv = false;

      CRSManagerLogger.getLogger().info("Ricerca certificate policy " + policyOID);
      byte[] extvalue = cert.getExtensionValue(X509Extensions.CertificatePolicies.getId());

      if (extvalue == null)
      {
        CRSManagerLogger.getLogger().info("CertificatePolicy non presenti");
        return brv;
      }

      // getExtensionValue gives the DER OCTET STRING that wraps the extension value, so it is
      // unwrapped once here and then parsed again as the CertificatePolicies sequence; a different
      // structure throws ClassCastException to the caller.
      DEROctetString oct = (DEROctetString) new ASN1InputStream(new ByteArrayInputStream(extvalue)).readObject();
      ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();

      if (seq.size() < 1)
      {
        CRSManagerLogger.getLogger().info("CertificatePolicy non settate");
        return brv;
      }

      String id = null;

      for (int i = 0; i < seq.size(); i++)
      {
        // Each element must be a PolicyInformation sequence; only its identifier is compared, and
        // any qualifiers are ignored.
        PolicyInformation pol = new PolicyInformation((ASN1Sequence) seq.getObjectAt(i));
        id = pol.getPolicyIdentifier().getId();
        CRSManagerLogger.getLogger().info("Trovata certificate policy " + id);

        if (id.equalsIgnoreCase(policyOID))
        {
          CRSManagerLogger.getLogger().info(policyOID+" trovata");
          brv = true;
          break;
        }
      }

      return brv;

    }
}
