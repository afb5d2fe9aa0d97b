/*
 * Checked exception whose display text is set after construction; getDefaultMessage gives a
 * generic module initialization text.
 */
package it.selmelia.smartcard;

public class LoadP11ModuleException extends Exception {


	private static final long serialVersionUID = -8343781299546284731L;
	private static String defaultMessage = "Errore nell'inizializzazione del modulo PKCS11";
	
	private String errMessage = null;
		
	public String getErrMessage() {
		return this.errMessage;
	}
	
	public void setErrMessage(String errM) {
		this.errMessage = errM;
	}
	

	public static String getDefaultMessage() {
		return defaultMessage;
	}
	
}
