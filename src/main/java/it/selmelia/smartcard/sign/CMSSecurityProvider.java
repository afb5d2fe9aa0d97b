/*
 * Extends IAIK's CMS IaikProvider so that operations with PKCS#11 token keys run in the IAIK
 * PKCS#11 provider, while all other keys go to the superclass. calculateSignatureFromHash turns a
 * digest into a signature with raw token mechanisms. getSignature returns a Signature engine from
 * the provider given to the constructor. decryptKey unwraps a content-encryption key on the token.
 * Both signer classes install an instance globally through SecurityProvider.setSecurityProvider
 * before any CMS signing happens.
 */
package it.selmelia.smartcard.sign;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.DigestInfo;
import iaik.cms.IaikProvider;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11Key;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * This class provides implementation of cryptographic operations on
 * pkcs11 key stores.
 */
public class CMSSecurityProvider extends IaikProvider {
	
  /**
   * The PKCS#11 provider used to perform cryptographic operations.
   */
    protected IAIKPkcs11 iaikP11Provider;

  /**
   * Create a new CMSSecurityProvider with given IAIKPKCS11 provider
   *
   * @param iaikPkcs11Provider IAIKPkcs11 provider
   */
  public CMSSecurityProvider(IAIKPkcs11 iaikPkcs11Provider)
  {
    super();    
    // Only getSignature uses this stored provider; the other two methods take the provider from
    // the key's own token manager.
    this.iaikP11Provider = iaikPkcs11Provider;
  }

/*
 * Calculate a signature form a digest. Method is called with
 * the PrivateKey instance retrieved from the pkcs11 key store.
 */
public byte[] calculateSignatureFromHash(AlgorithmID signatureAlgorithm,
    AlgorithmID digestAlgorithm, PrivateKey privateKey,
      byte dat[]) throws NoSuchAlgorithmException, InvalidKeyException,
     SignatureException 
{

	byte[] signatureValue;
	
	// type of key
	if (privateKey instanceof IAIKPKCS11PrivateKey) {
	
      // delegate signature calculation to the PKCS#11 provider
      IAIKPkcs11 iaikPkcs11KeyProvider = ((IAIKPKCS11PrivateKey) privateKey).getTokenManager().getProvider();
      
      // The implementation name of the signature algorithm chooses the raw mechanism below.
      String algorithmImplementationName = signatureAlgorithm.getImplementationName();
      
    Signature signatureEngine;
    byte[] dataToBeSigned;

    try 
    {
	       if (algorithmImplementationName.equals("RSA"))
	          {
	            // The RSA raw mechanism pads and signs the given bytes without hashing them, so
	            // the hash is first wrapped in a DigestInfo. Example: a 32-byte SHA-256 hash
	            // becomes a 51-byte DER DigestInfo, which yields a standard PKCS#1 v1.5 signature.
	            DigestInfo digestInfo = new DigestInfo(digestAlgorithm, dat);
	            dataToBeSigned = digestInfo.toByteArray();
                signatureEngine = Signature.getInstance("RawRSA/PKCS1", iaikPkcs11KeyProvider.getName());
            }
           else if (algorithmImplementationName.equals("DSA"))
           {
        	   //raw DSA
        	   dataToBeSigned = dat;  
              // DSA and ECDSA sign the hash value directly, so there is no DigestInfo wrapping.
              signatureEngine = Signature.getInstance("RawDSA", iaikPkcs11KeyProvider.getName());	                
            }
            else if (algorithmImplementationName.equals("ECDSA"))
            {  
                //raw ECDSA
                dataToBeSigned = dat;

                signatureEngine = Signature.getInstance("RawECDSA", iaikPkcs11KeyProvider.getName());

            }
            else {
                // Any other key algorithm is refused and not passed on to the superclass.
                throw new NoSuchAlgorithmException(
                    "Impossibile calcolare la firma con algoritmo: " +
                    algorithmImplementationName);
              
            }
        
        }
        catch (NoSuchProviderException ex) 
        {
            // Converted because the method declares NoSuchAlgorithmException but not
            // NoSuchProviderException.
            throw new NoSuchAlgorithmException(
                "Il provider PKCS#11 non risulta correttamente installato: " +
                ex);

        }
        
        
        // The engine belongs to the token's provider, and sign() returns the raw signature value
        // that CMS stores in the SignerInfo.
        signatureEngine.initSign(privateKey);
        signatureEngine.update(dataToBeSigned);
        signatureValue = signatureEngine.sign();
    } 
	else 
	{
	      // Software keys use IaikProvider's own signing.
	      signatureValue = super.calculateSignatureFromHash(signatureAlgorithm,
	    	        digestAlgorithm, privateKey, dat);
	}
          
    return signatureValue;
}
	/**
	 * Get the signature instance from the PKCS#11 provider.
	 */
	public Signature getSignature(String signatureAlgorithm, int mode, Key key)
	throws InvalidKeyException, NoSuchAlgorithmException	
	{
		Signature signature;
		
		// IAIKPKCS11Key covers both private and public token keys, so this branch serves signing
		// and verification.
		if (key instanceof IAIKPKCS11Key) 
		{
		//delegate signature to the PKCS#11 provider
		try 
		{
		// The engine comes from the constructor's provider; mode 1 initialises it for signing,
		// mode 2 for verification, and any other mode returns it uninitialised.
		signature = Signature.getInstance(signatureAlgorithm, iaikP11Provider.getName());
		} catch (NoSuchProviderException e) 
		{
		throw new NoSuchAlgorithmException(
		"Il provider PKCS#11 non risulta correttamente installato: " + e.toString());
		}
		
		// mode 1: sign, mode 2: verify
		if (mode==1)
		signature.initSign((PrivateKey) key);
		else if (mode==2)
		signature.initVerify((PublicKey) key);
		}
		else 
		{
			// Non-token keys are handled by IaikProvider.
			signature = super.getSignature(signatureAlgorithm, mode, key);
	    }
			return signature;
	} 
	
	
	/**
	 * Decrypts an encrypted content-encryption key with a token private key, using the cipher
	 * named by the key-encryption algorithm, and wraps the result as an IAIK SecretKey named
	 * cekAlgorithmName; other keys go to the superclass.
	 */
	public SecretKey decryptKey(byte[] encryptedKey, AlgorithmID kea, PrivateKey recipientKey,
			String cekAlgorithmName) throws NoSuchAlgorithmException,InvalidKeyException, NoSuchPaddingException, BadPaddingException {
			
		SecretKey cik;
		
				
		      if (recipientKey instanceof IAIKPKCS11PrivateKey) 
		      {
		      // delegate key decryption to the PKCS#11 provider
		      IAIKPkcs11 iaikPkcs11KeyProvider = ((IAIKPKCS11PrivateKey) recipientKey).getTokenManager().getProvider();
		      String algorithmImplementationName = kea.getImplementationName();
		
		      // get the cipher object
		        try 
		        {
		        	 Cipher cipher = Cipher.getInstance(algorithmImplementationName, iaikPkcs11KeyProvider.getName());
		             // Null parameters and a null SecureRandom let the token provider use its
		             // defaults for the decryption.
		             cipher.init(Cipher.DECRYPT_MODE, recipientKey, (AlgorithmParameterSpec)null, (SecureRandom)null);
		             
		             byte[] cek = cipher.doFinal(encryptedKey);
		             cik = new iaik.security.cipher.SecretKey(cek, cekAlgorithmName);
		        }
		        catch (NoSuchProviderException ex) 
		        {
		        // Provider, parameter and block-size errors are all rethrown as
		        // NoSuchAlgorithmException, while BadPaddingException from doFinal passes out
		        // unchanged.
		        throw new NoSuchAlgorithmException("Il provider PKCS#11 non risulta correttamente installato: " + ex);
		        }
		        catch (InvalidAlgorithmParameterException ex) 
		        { 
		        	throw new NoSuchAlgorithmException(  "Errore di inizializzazione: " + ex);
		        }
		        catch (IllegalBlockSizeException ex) 
		        { 
		        	throw new NoSuchAlgorithmException(  "Errore durante l'operazione di cifratura: " + ex);
		        } 
		}
		         else 
		         {
		          cik = super.decryptKey(encryptedKey, kea, recipientKey,cekAlgorithmName);
		         }
		         
		          return cik;
    	}

}
