/*
 * Matches substrings of the lower-cased os.name property, read once at class load; a missing
 * property gives an empty string, so every check returns false.
 */
package it.selmelia.smartcard;

/**
 * Tells on which operating system the program runs.
 */
public class OSValidator {

	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	public static boolean isWindows() {
		return OS.indexOf("win") >= 0;
	}

	public static boolean isMac() {
		return OS.indexOf("mac") >= 0;
	}

	public static boolean isLinux() {
		return OS.indexOf("nux") >= 0 || OS.indexOf("nix") >= 0;
	}
}
