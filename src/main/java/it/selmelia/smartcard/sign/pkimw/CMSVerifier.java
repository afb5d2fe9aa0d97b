/*
 * Verifies CMS/PKCS#7 signed envelopes with the IAIK library and reports the outcome in a data
 * object instead of throwing. verifySign checks only the first signer and fills a MapCMS, while
 * verifySignatures checks every signer and fills a CMSSignaturesResult with one CMSSignatureInfo
 * per signer. Both re-register the IAIK provider and parse the bytes as a SignedDataStream. They
 * copy out the encapsulated content, verify the signatures and read the signing-time and
 * content-type attributes. They then classify the digest as SHA-256 or not and match the signer
 * certificate against the signing-certificate attribute, and closeAll releases the three streams
 * on every exit path.
 */
package it.selmelia.smartcard.sign.pkimw;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.security.provider.IAIK;
import iaik.smime.ess.SigningCertificate;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import it.selmelia.smartcard.CRSManagerLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.util.Date;

public class CMSVerifier {

    /**
     * Returns a MapCMS whose status is true and code 0 only when the first signer verifies and its
     * signing-certificate attribute matches. Unparsable input gets
     * PKIERROR_SIGNED_DATA_IS_NOT_PKCS7, and every other failure sets status false with
     * PKIERROR_SIGNATURE_NOT_VERIFIED. The clear document is stored as soon as it is extracted, so
     * it is present even when verification fails later.
     */
    public MapCMS verifySign(byte[] signedData) {

        MapCMS mapCMS = new MapCMS();

        boolean signature_status = false;
        int esito = 0;
        String err_desc = null;
        Date signing_time = null;
        String content_type = null;
        X509Certificate signer_cert = null;
        byte[] clear_doc = null;
        boolean isP7 = false;

        ByteArrayInputStream is = null;
        InputStream data = null;
        ByteArrayOutputStream os = null;
        SignedDataStream signed_data = null;

        try {
            // Every provider whose name starts with IAIK is removed before a new IAIK instance is
            // inserted at position 1, because Security.insertProviderAt does nothing when a
            // provider of the same name is already installed. Position 1 makes IAIK the first
            // provider consulted for later algorithm lookups across the whole JVM.
            Provider[] prList = Security.getProviders();
            for (int i = 0; i < prList.length; i++) {
                Provider pr = prList[i];
                if (pr.getName().startsWith("IAIK")) {
                    Security.removeProvider(pr.getName());
                }
            }
            Provider IAIKp = new IAIK();
            Security.insertProviderAt(IAIKp, 1);
            CRSManagerLogger.getLogger().info("IAIK Security provider ok");

            is = new ByteArrayInputStream(signedData);
            try {
                // Construction fails when the bytes are not a signed-data structure; that case
                // returns at once with its own error code and no clear document.
                signed_data = new SignedDataStream(is);
            } catch (Exception e) {
                closeAll(is, data, os);
                esito = DefCpki.PKIERROR_SIGNED_DATA_IS_NOT_PKCS7;
                mapCMS.setEsito(esito);
                err_desc = "Il file non e'firmato";
                mapCMS.setErr_desc(err_desc);
                mapCMS.setSignature_status(signature_status);
                return mapCMS;
            }
            CRSManagerLogger.getLogger().info("file is a signed envelope");

            data = signed_data.getInputStream();
            os = new ByteArrayOutputStream();
            // The whole encapsulated content is read before verify, because the streaming parser
            // computes the message digests as the content passes through it.
            Util.copyStream(data, os, null);
            clear_doc = os.toByteArray();
            mapCMS.setClear_doc(clear_doc);
            CRSManagerLogger.getLogger().info("clear document dimension: " + clear_doc.length + " byte");

            // Only the first SignerInfo is examined here, and any further signers are not checked.
            // An envelope with no signers makes this index access throw, which ends in the outer
            // catch.
            SignerInfo signer_info = signed_data.getSignerInfos()[0];

            X509Certificate signercert = null;
            try {
                signercert = signed_data.verify(0);
                CRSManagerLogger.getLogger().info("signer cert dn: " + signercert.getSubjectDN().toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                closeAll(is, data, os);
                esito = DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED;
                err_desc = "Firma non verificata";
                mapCMS.setSignature_status(signature_status);
                mapCMS.setEsito(esito);
                mapCMS.setErr_desc(err_desc);
                CRSManagerLogger.getLogger().warning("Firma non verificata");
                // The rethrown exception is caught by the outer handler, which writes the same
                // status, code and text again before returning.
                throw new Exception("Firma non verificata.");
            }
            signer_cert = signercert;

            Attribute signingTime = signer_info.getSignedAttribute(ObjectID.signingTime);
            if (null != signingTime) {
                // The attribute's first value is decoded as a ChoiceOfTime, which accepts UTCTime
                // or GeneralizedTime; without the attribute the signing time stays unset in the
                // map.
                ChoiceOfTime cot = new ChoiceOfTime(signingTime.getValue()[0]);
                signing_time = cot.getDate();
                mapCMS.setSigning_time(signing_time);
                CRSManagerLogger.getLogger().info("signing time: " + signing_time.toGMTString());
            }

            Attribute contentType = signer_info.getSignedAttribute(ObjectID.contentType);
            if (null != contentType) {
                content_type = contentType.getValue()[0].toString();
                mapCMS.setContent_type(content_type);
                CRSManagerLogger.getLogger().info("content type: " + content_type);
            }

            // Digest algorithms are compared by their name-and-OID text, ignoring case. SHA-256
            // gives isP7 false (CAdES), while any other digest, for example SHA-1, gives isP7
            // true.
            if (signer_info.getDigestAlgorithm().getAlgorithm().getNameAndID().compareToIgnoreCase(AlgorithmID.sha256.getAlgorithm().getNameAndID()) != 0) {
                isP7 = true;
            } else {
                isP7 = false;
            }
            mapCMS.setP7(isP7);
            CRSManagerLogger.getLogger().info("is pkcs7 sign: " + isP7);


            SigningCertificate signingCertificate = null;

            // A CAdES signature must carry SigningCertificateV2 and fails without it. A P7
            // signature may fall back to the older SigningCertificate attribute, and when neither
            // attribute is present the certificate match below is skipped.
            Object signingCertificateV2Attribute = signer_info.getSigningCertificateV2Attribute();
            if (null == signingCertificateV2Attribute) {
                if (!isP7) {
                    closeAll(is, data, os);
                    CRSManagerLogger.getLogger().info("Firma CAdES senza attributo obbligatorio SigningCertificateV2");
                    throw new Exception("Firma CAdES senza attributo obbligatorio SigningCertificateV2");
                } else {
                    signingCertificateV2Attribute = signer_info.getSigningCertificateAttribute();
                }
            }
            // isSignerCertificate compares the certificate that verified the signature with the
            // reference held in the attribute, so a signature made with a certificate other than
            // the referenced one is rejected.
            if ((signingCertificateV2Attribute != null)
                    && (!((SigningCertificate) signingCertificateV2Attribute).isSignerCertificate(signer_cert))) {
                closeAll(is, data, os);
                CRSManagerLogger.getLogger().warning("Attenzione, il certificato usato per la firma non corrisponde a quello presente nell'attributo signing certificate!");
                throw new Exception("Attenzione, il certificato usato per la firma non corrisponde a quello presente nell'attributo signing certificate!");
            }

            // The signer certificate is stored only after every check has passed; the failure
            // paths leave it unset in the map.
            mapCMS.setSigner_cert(signer_cert);

            mapCMS.setEsito(esito);

            signature_status = true;
            mapCMS.setSignature_status(signature_status);

            closeAll(is, data, os);
            return mapCMS;

        } catch (Exception ex) {
            // Catches the rethrown verification failure, the attribute-check failures above and
            // any parsing error, and all of them map to the same code and text.
            closeAll(is, data, os);
            signature_status = false;
            mapCMS.setSignature_status(signature_status);

            esito = DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED;
            mapCMS.setEsito(esito);
            err_desc = "Firma non verificata";
            mapCMS.setErr_desc(err_desc);
            return mapCMS;
        }
    }

    /**
     * Closes the input, content and output streams in that order and skips any that are null. An
     * exception from one close is swallowed, and the streams after it are not closed. Failure
     * paths that rethrow reach this method twice, once before throwing and once in the outer
     * catch.
     */
    private void closeAll(ByteArrayInputStream is, InputStream data, ByteArrayOutputStream os) {
        try {
            if (null != is) {
                is.close();
            }
            if (null != data) {
                data.close();
            }
            if (null != os) {
                os.close();
            }
        } catch (Exception e) {
        }
    }




    /**
     * Metodo per la verifica di eventuali multifirme su di una stessa busta crittografica.
     */
    public CMSSignaturesResult verifySignatures(byte[] signedData) {
        // Unlike verifySign, a failing signer does not end the run: its error goes into its own
        // CMSSignatureInfo, the overall result is set to status false with code
        // PKIERROR_SIGNATURE_NOT_VERIFIED, and the loop moves on. For example, with three signers
        // where the second fails verify, the result holds three entries, only entries 0 and 2
        // carry certificates, and the overall status is false.
        CMSSignaturesResult CMSsr = new CMSSignaturesResult();

        ByteArrayInputStream is = null;
        InputStream data = null;
        ByteArrayOutputStream os = null;
        SignedDataStream signed_data = null;

        try {

            CRSManagerLogger.getLogger().info("verifySignatures start ...");

            Provider[] prList = Security.getProviders();
            for (int i = 0; i < prList.length; i++) {
                Provider pr = prList[i];
                if (pr.getName().startsWith("IAIK")) {
                    Security.removeProvider(pr.getName());
                }
            }
            Provider IAIKp = new IAIK();
            Security.insertProviderAt(IAIKp, 1);
            CRSManagerLogger.getLogger().info("IAIK Security provider ok");

            is = new ByteArrayInputStream(signedData);
            try {
                signed_data = new SignedDataStream(is);
            } catch (Exception e) {
                closeAll(is, data, os);
                CMSsr.setErrCode(DefCpki.PKIERROR_SIGNED_DATA_IS_NOT_PKCS7);
                CMSsr.setErrDesc("Il file non e'firmato");
                CMSsr.setSignatureStatus(false);
                return CMSsr;
            }
            CRSManagerLogger.getLogger().info("file is a signed envelope");

            CRSManagerLogger.getLogger().info("recupero del testo in chiaro");
            data = signed_data.getInputStream();
            os = new ByteArrayOutputStream();
            Util.copyStream(data, os, null);
            byte[] clear_doc = os.toByteArray();
            // The result is marked as success before any signer is checked, and later steps can
            // only lower it to false.
            CMSsr.setErrCode(0);
            CMSsr.setErrDesc("");
            CMSsr.setSignatureStatus(true);
            CMSsr.setClearDoc(clear_doc);

            CRSManagerLogger.getLogger().info("clear document dimension: " + clear_doc.length + " byte");

            CRSManagerLogger.getLogger().info("recupero array SignerInfo");
            SignerInfo[] signerInfos = signed_data.getSignerInfos();
            int nsigners = signerInfos.length;
            CMSsr.setNSigners(nsigners);
            // An envelope with no SignerInfo is reported as failed, but it still returns the clear
            // document; the signer list stays null because nothing is added.
            if (nsigners == 0) {
                CMSsr.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
                CMSsr.setSignatureStatus(false);
                CMSsr.setErrDesc("Almeno una firma non e'stata verificata.");
            }


            boolean allOk = true;

            CRSManagerLogger.getLogger().info("inizio ciclo");
            for (int i = 0; i < signerInfos.length; i++) {
                CRSManagerLogger.getLogger().info("Analisi firma " + i + "-esima start...");

                SignerInfo signer_info = signerInfos[i];

                // allOk is reset for each signer, so it tracks only whether verify succeeded for
                // the current one; later attribute failures do not clear it.
                allOk = true;

                CMSSignatureInfo cms_signer_info = new CMSSignatureInfo();

                X509Certificate signercert = null;
                try {
                    signercert = signed_data.verify(i);
                    CRSManagerLogger.getLogger().info("Firma-" + i + "-esima: verificata");
                    CRSManagerLogger.getLogger().info("Signer-" + i + "-esimo: " + signercert.getSubjectDN());
                } catch (Exception ex) {
                    CRSManagerLogger.getLogger().warning("Firma-" + i + "-esima: non verificata");
                    CRSManagerLogger.getLogger().warning(ex.getMessage());
                    // A failed verify skips all attribute checks for this signer, leaving its
                    // time, content type and certificate unset.
                    allOk = false;
                    CMSsr.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
                    CMSsr.setSignatureStatus(false);
                    CMSsr.setErrDesc("Almeno una firma non e'stata verificata.");
                    cms_signer_info.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
                    cms_signer_info.setErrDesc("Firma non verificata. " + ex.getMessage());
                    CRSManagerLogger.getLogger().info("Analisi firma " + i + "-esima fine! Passo all'elemento successivo.");
                }
                if (allOk) {
                    CRSManagerLogger.getLogger().info("recupero signing time");
                    Attribute signingTime = signer_info.getSignedAttribute(ObjectID.signingTime);
                    if (null != signingTime) {
                        ChoiceOfTime cot = new ChoiceOfTime(signingTime.getValue()[0]);
                        Date signing_time = cot.getDate();
                        cms_signer_info.setSigningTime(signing_time);
                        CRSManagerLogger.getLogger().info("signing time: " + signing_time.toGMTString());
                    } else {
                        CRSManagerLogger.getLogger().warning("signing time non presente");
                    }


                    CRSManagerLogger.getLogger().info("recupero content type");
                    Attribute contentType = signer_info.getSignedAttribute(ObjectID.contentType);
                    if (null != contentType) {
                        String content_type = contentType.getValue()[0].toString();
                        cms_signer_info.setContentType(content_type);
                        CRSManagerLogger.getLogger().info("content type: " + content_type);
                    } else {
                        CRSManagerLogger.getLogger().warning("content type non specificato");
                    }


                    CRSManagerLogger.getLogger().info("CAdES o P7m?");
                    if (signer_info.getDigestAlgorithm().getAlgorithm().getNameAndID().compareToIgnoreCase(AlgorithmID.sha256.getAlgorithm().getNameAndID()) != 0) {
                        cms_signer_info.setP7(true);
                        CRSManagerLogger.getLogger().info("Firma in input P7M con algoritmo SHA-1");
                    } else {
                        cms_signer_info.setP7(false);
                        CRSManagerLogger.getLogger().info("Firma in input CAdES con algoritmo SHA-256");
                    }


                    CRSManagerLogger.getLogger().info("recupero signingCertificateV2");
                    SigningCertificate signingCertificate = null;
                    Object signingCertificateV2Attribute = signer_info.getSigningCertificateV2Attribute();
                    // Unlike in verifySign, a CAdES signer without SigningCertificateV2 is only
                    // flagged. The attribute stays null, so the certificate match below is skipped
                    // and the signer certificate is still stored.
                    if (null == signingCertificateV2Attribute) {
                        if (!cms_signer_info.isP7()) {
                            CRSManagerLogger.getLogger().warning("Firma CAdES senza attributo obbligatorio SigningCertificateV2");

                            CMSsr.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
                            CMSsr.setSignatureStatus(false);
                            CMSsr.setErrDesc("Almeno una firma non e'stata verificata.");
                            cms_signer_info.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
                            cms_signer_info.setErrDesc("Firma CAdES senza attributo obbligatorio SigningCertificateV2");
                        } else {
                            signingCertificateV2Attribute = signer_info.getSigningCertificateAttribute();
                        }
                    }
                    // On a mismatch the signer is flagged, but its certificate is still stored
                    // below, so a non-zero error code, not a null certificate, marks a rejected
                    // signer.
                    if ((signingCertificateV2Attribute != null)
                            && (!((SigningCertificate) signingCertificateV2Attribute).isSignerCertificate(signercert))) {
                        CRSManagerLogger.getLogger().warning("Attenzione, il certificato usato per la firma non corrisponde a quello presente nell'attributo signing certificate!");
                        CMSsr.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
                        CMSsr.setSignatureStatus(false);
                        CMSsr.setErrDesc("Almeno una firma non e'stata verificata.");
                        cms_signer_info.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
                        cms_signer_info.setErrDesc("Attenzione, il certificato usato per la firma non corrisponde a quello presente nell'attributo signing certificate!");
                    }

                    cms_signer_info.setSignerCert(signercert);
                }

                CRSManagerLogger.getLogger().info("Analisi firma " + i + "-esima fine!");
                // The entry is added at index i even for failed signers, so list positions always
                // match SignerInfo positions.
                CMSsr.addSingleSignerInfo(cms_signer_info, i);
            }
            CRSManagerLogger.getLogger().info("esco ciclo for.");
            closeAll(is, data, os);

            CRSManagerLogger.getLogger().info("verifySignatures fine.");
            return CMSsr;
        } catch (Exception ex) {
            // Any other exception, such as one thrown while reading attributes, lands here. The
            // overall result is marked failed and returned with whatever signer entries and clear
            // document were already stored.
            closeAll(is, data, os);
            CMSsr.setErrCode(DefCpki.PKIERROR_SIGNATURE_NOT_VERIFIED);
            CMSsr.setSignatureStatus(false);
            CMSsr.setErrDesc("Almeno una firma non e'stata verificata.");
            return CMSsr;
        }
    }
    
}
