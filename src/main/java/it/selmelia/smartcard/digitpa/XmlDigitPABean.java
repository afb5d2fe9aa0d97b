/*
 * Holds the result of reading one XML file: the parsed SigningTime as a Calendar, its raw text and
 * the DOM document, each null until set and any of them possibly null.
 */
package it.selmelia.smartcard.digitpa;

import java.util.Calendar;

import org.w3c.dom.Document;

public class XmlDigitPABean {

	Calendar calendar = null;
	String strData = null;
	Document domDocument = null;
	
	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public String getStrData() {
		return strData;
	}

	public void setStrData(String strData) {
		this.strData = strData;
	}

	public Document getDomDocument() {
		return domDocument;
	}

	public void setDomDocument(Document domDocument) {
		this.domDocument = domDocument;
	}

}
