/*
 * Holds the outcome for one signer of a signed envelope: an error code and text, the signing time
 * and content type read from signed attributes, the signer certificate and whether the signature
 * counts as P7. Instances start with code 0, empty strings, null time and certificate and P7
 * false, and the verifier fills them through the setters.
 */
package it.selmelia.smartcard.sign.pkimw;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Classe che definisce le informazioni relative alla firma di una busta crittografica.
 */
public class CMSSignatureInfo {

    private int err_code;
    private String err_desc;

    private Date signing_time;
    private String content_type;

    private X509Certificate signer_cert;
    /**
     * True when the signer's digest algorithm is anything other than SHA-256; false marks a
     * CAdES-style signature.
     */
    private boolean isP7;

    public CMSSignatureInfo() {
        err_code = 0;
        err_desc = "";
        signing_time = null;
        content_type = "";
        signer_cert = null;
        isP7 = false;
    }

    public int getErrCode() {
        return err_code;
    }

    public void setErrCode(int err_code) {
        this.err_code = err_code;
    }

    public String getErrDesc() {
        return err_desc;
    }

    public void setErrDesc(String err_desc) {
        this.err_desc = err_desc;
    }
    
    public Date getSigningTime() {
        return signing_time;
    }

    public void setSigningTime(Date signing_time) {
        this.signing_time = signing_time;
    }

    public String getContentType() {
        return content_type;
    }

    public void setContentType(String content_type) {
        this.content_type = content_type;
    }

    public X509Certificate getSignerCert() {
        return signer_cert;
    }

    public void setSignerCert(X509Certificate signer_cert) {
        this.signer_cert = signer_cert;
    }

    public boolean isP7() {
        return isP7;
    }

    public void setP7(boolean isP7) {
        this.isP7 = isP7;
    }

}
