/*
 * Reports whether a string parses as an int; null or overflowing text gives false.
 */
package it.selmelia.smartcard;

public class CharController {
	public static boolean check(String sToCheck) { 
		try {
			Integer.parseInt(sToCheck);
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

}
