/*
 * Holds one static Hashtable that every caller shares as the CRL cache; setContainer swaps in a
 * whole new table.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

import java.util.Hashtable;

public class CRLContainer {

	public CRLContainer() {
		super();
	}

	 private static Hashtable container = new Hashtable();



	public static Hashtable getContainer() {
		return container;
	}



	public static void setContainer(Hashtable container) {
		CRLContainer.container = container;
	}


}
