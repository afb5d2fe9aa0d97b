/*
 * Carries four independently settable values: an integer outcome code, a date exposed as the
 * revocation date, and two strings exposed as CA circuit and card type.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

import java.util.Date;

public class MapPki {
	/**
	 * -999 marks an outcome that was never set through setEsito.
	 */
	private int esito=-999;//default
	private Date revocationDate=null;
	private String circuit = null;
	private String cardType = null;
	public int getEsito() {
		return esito;
	}
	public Date getRevocationDate() {
		return revocationDate;
	}
	public void setEsito(int es) {
		esito=es;
	}
	public void setRevocationDate(Date st) {
		revocationDate=st;
	}
	public String getCACircuit() {
		return circuit;
	}
	public void setCACircuit(String circuit) {
		this.circuit = circuit;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

}
