/*
 * Plain mutable holder for a set of CMS-related values: a signature flag, an int outcome, an error
 * text, a signing time, a content type, the signer's IAIK certificate, document bytes and a flag
 * stored as isP7. Each value is read and written through its own getter and setter, with no
 * checks.
 */
package it.selmelia.smartcard.sign.pkimw;

import iaik.x509.X509Certificate;

import java.util.Date;

public class MapCMS {
    public boolean isSignature_status() {
        return signature_status;
    }

    public void setSignature_status(boolean signature_status) {
        this.signature_status = signature_status;
    }

    public int getEsito() {
        return esito;
    }

    public void setEsito(int esito) {
        this.esito = esito;
    }

    public String getErr_desc() {
        return err_desc;
    }

    public void setErr_desc(String err_desc) {
        this.err_desc = err_desc;
    }

    public Date getSigning_time() {
        return signing_time;
    }

    public void setSigning_time(Date signing_time) {
        this.signing_time = signing_time;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public X509Certificate getSigner_cert() {
        return signer_cert;
    }

    public void setSigner_cert(X509Certificate signer_cert) {
        this.signer_cert = signer_cert;
    }

    /**
     * The array is stored and returned as the same reference, so changes a caller makes to it can
     * be seen through this object.
     */
    public byte[] getClear_doc() {
        return clear_doc;
    }

    public void setClear_doc(byte[] clear_doc) {
        this.clear_doc = clear_doc;
    }

    public boolean isP7() {
        return isP7;
    }

    /**
     * Bean introspection treats isP7/setP7 as a boolean property named "p7", not "isP7".
     */
    public void setP7(boolean p7) {
        isP7 = p7;
    }

    private boolean signature_status = false;
    /**
     * esito starts at 0, the same value as DefCpki.PKI_OK, and every object field starts null
     * until a setter is called.
     */
    private int esito = 0;
    private String err_desc = null;
    private Date signing_time = null;
    private String content_type = null;
    private X509Certificate signer_cert = null;
    private byte[] clear_doc = null;
    private boolean isP7 = false;
}
