/*
 * Holds one parsed CRL distribution point: download URL, LDAP DN and attribute type.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

public class CDPStruct {
    public String urlDownloadCrl = null;
    public String distinguishedName = null;
    public String typeCrl = null;
}
