/*
 * Result of a PIN command: a return code (0 on success, negative on failure) and a message for the
 * user. A response whose code was never set counts as failed.
 */
package it.selmelia.smartcard.pin;

public class PINCommandResponse {

	private int retCode = -1;
	private String message = "";

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
