/*
 * Mutable holder for a verification outcome kept as text and flags. It holds the outcome and
 * signing time as strings, a CRL warning, the signer, the document bytes, and flags for legal
 * signature, two CA trust checks, the CRL check and CAdES. The constructor sets esito to "non
 * disponibile" and the signing time to an empty string, so neither getter returns null on a fresh
 * object.
 */
package it.selmelia.smartcard.sign.pkimw;

public class MapVerified {

    private String esito;
    private String signingTime;
    private String msgCRLWarning;
    private boolean legalSigned;
    private byte[] document;
    /**
     * Both trust flags start true, while the other flags start false, so a result whose trust
     * checks never ran reports the CA as trusted unless a setter clears the flag.
     */
    private boolean CATrusted = true;   //default
    private boolean MyCATrusted = true;
    private String signer;
    private boolean CRLverified;
    private boolean cades;

    public boolean isMyCATrusted() {
        return MyCATrusted;
    }

    public void setMyCATrusted(boolean myCATrusted) {
        MyCATrusted = myCATrusted;
    }

    public boolean isCades() {
        return cades;
    }

    public void setCades(boolean cades) {
        this.cades = cades;
    }

    public MapVerified() {
        esito="non disponibile";
        signingTime="";
        legalSigned=false;
        document=null;
    }

    /**
     * This getter uses a get prefix although the value is boolean; bean introspection accepts that
     * too, so the property is still read as "legalSigned".
     */
    public boolean getLegalSigned() {
        return legalSigned;
    }

    public String getEsito() {
        return esito;
    }

    public String getSigningTime() {
        return signingTime;
    }

    /**
     * The property is named verifiedDocument while the field is document; the same array reference
     * is stored and returned.
     */
    public byte[] getVerifiedDocument() {
        return document;
    }

    public void setEsito(String es) {
        esito=es;
    }

    public void setLegalSigned(boolean ls) {
        legalSigned=ls;
    }

    public void setSigningTime(String st) {
        signingTime=st;
    }

    public void setVerifiedDocument(byte[] doc) {
        document=doc;
    }

    public boolean isCATrusted() {
        return CATrusted;
    }

    public void setCATrusted(boolean trusted) {
        CATrusted = trusted;
    }

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    public boolean isCRLverified() {
        return CRLverified;
    }

    public void setCRLverified(boolean verified) {
        CRLverified = verified;
    }

    public String getMsgCRLWarning() {
        return msgCRLWarning;
    }

    public void setMsgCRLWarning(String msgCRLWarning) {
        this.msgCRLWarning = msgCRLWarning;
    }
}
