/*
 * Collects the outcome of verifying every signer in one envelope: an overall status and error, the
 * extracted clear document, the signer count and a per-signer list of CMSSignatureInfo. A fresh
 * result reports success with code 0 and holds no list until the first signer is added.
 */
package it.selmelia.smartcard.sign.pkimw;

import java.util.Vector;

/**
 * Classe che definisce i risultati in seguito alla verifica della firma di una busta crittografica.
 */
public class CMSSignaturesResult {
    
    private boolean signature_status;
    private int err_code;
    private String err_desc;
    private byte[] clear_doc;
    
    private int n_signers;
    private Vector<CMSSignatureInfo> signers_info;
    
    public CMSSignaturesResult() {
        signature_status = true;
        err_code = 0;
        err_desc = "";
        clear_doc = null;
        n_signers = 0;
        signers_info = null;
}
    
    public boolean isSignatureStatus() {
        return signature_status;
    }

    public void setSignatureStatus(boolean signature_status) {
        this.signature_status = signature_status;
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
    
    public byte[] getClearDoc() {
        return clear_doc;
    }

    public void setClearDoc(byte[] clear_doc) {
        this.clear_doc = clear_doc;
    }

	public int getNSigners() {
		return n_signers;
	}

	public void setNSigners(int n_signers) {
		this.n_signers = n_signers;
	}

	public Vector getSignersInfo() {
		return signers_info;
	}

	public void setSignersInfo(Vector signers_info) {
		this.signers_info = signers_info;
	}
	
	/**
	 * Throws NullPointerException while no signer has been added, because only addSingleSignerInfo
	 * creates the list; an index outside the list throws ArrayIndexOutOfBoundsException.
	 */
	public CMSSignatureInfo getSingleSignerInfo(int index) {
		return signers_info.get(index);
	}

	public void addSingleSignerInfo(CMSSignatureInfo signer_info, int index) {
		// la lista viene creata al primo inserimento
		if (signers_info == null) {
			signers_info = new Vector<CMSSignatureInfo>();
		}
		// Vector.add(index, ...) requires an index between 0 and the current size; the verifier
		// passes its loop index, which always equals the size, so entries are appended in signer
		// order.
		signers_info.add(index, signer_info);
	}
}
