/*
 * Derives the lookup strings that LoadCACert stores and PkiDispatcher queries, from a
 * certificate's issuer DN, its certificate-policies OID and its authority key identifier. A small
 * DER walker, getPolicy, unwraps nested tag-length headers until it reaches an OID or a tag it
 * does not unwrap. OIDtoString renders OID bytes as dotted text, and dump renders other bytes as
 * spaced hex. Stored and queried keys come from this same method, so they match only when the
 * issuer text, the policy and the AKI render identically.
 */
package it.selmelia.smartcard.sign.pkimw.trustedca;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.sign.pkimw.ManageDN;

import java.security.cert.X509Certificate;

public class LoadCACertUtils {

	private static final String OID_AUTHORITY_KEY_IDENTIFIER = "2.5.29.35";
	private static final String OID_CERTIFICATE_POLICIES = "2.5.29.32";
	private static final String COMMA_AKI_EQUALS = ",AKI=";
	private static final String COMMA_OID_EQUALS = ",OID=";

	public static String[] createXmlKeysFromCertificate(X509Certificate cert) {
		// Five keys, from most to least specific: full OID with AKI, truncated OID with AKI, full
		// OID with AKI NONE, truncated OID with NONE, then the bare issuer; PkiDispatcher tries
		// them in this order.
		String[] keys = new String[5];

		String issuer = cert.getIssuerDN().getName();

		CRSManagerLogger.getLogger().info("cert issuer: " + issuer);
		try {
			ManageDN manageDN = new ManageDN();
			// If DN normalisation throws, the raw issuer name is kept.
			issuer = manageDN.checkForVerifySign(issuer, false);
		} catch (Exception e) {
		}
		CRSManagerLogger.getLogger().info("issuer ord: " + issuer);
		// Each getPolicy level takes only the first element, so this renders the first policy's
		// OID; an absent extension gives "NONE".
		String COMPLET_OID =
			OIDtoString(getPolicy(cert.getExtensionValue(OID_CERTIFICATE_POLICIES)));
		CRSManagerLogger.getLogger().info("COMPLET_OID: " + COMPLET_OID);

		String AKI = null;
		try {
			byte[] akitmp = cert.getExtensionValue(OID_AUTHORITY_KEY_IDENTIFIER);
			if (akitmp == null)
				AKI = "NONE";
			else
				AKI = dump(getPolicy(akitmp));
		} catch (Exception e) {
			AKI = "NONE";
			CRSManagerLogger.getLogger().info(
				"errore AKI: " + e.getMessage());
		}
		CRSManagerLogger.getLogger().info("AKI: " + AKI);

		StringBuffer key1 = new StringBuffer(issuer.toUpperCase());
		key1.append(COMMA_OID_EQUALS);
		key1.append(COMPLET_OID);
		key1.append(COMMA_AKI_EQUALS);
		key1.append(AKI);
		keys[0] = key1.toString();

		String TRUNKED_OID = COMPLET_OID;
		StringBuffer key2 = new StringBuffer(issuer.toUpperCase());
		key2.append(COMMA_OID_EQUALS);
		// Drops the last arc, e.g. bytes 2B 06 01 04 01 render as "iso(3).6.1.4.1" and truncate to
		// "iso(3).6.1.4"; "NONE" has no dot and stays unchanged.
		int i = COMPLET_OID.lastIndexOf(".");
		if (i > -1)
			TRUNKED_OID = COMPLET_OID.substring(0, i);
		key2.append(TRUNKED_OID);
		key2.append(COMMA_AKI_EQUALS);
		key2.append(AKI);
		keys[1] = key2.toString();

		StringBuffer key3 = new StringBuffer(issuer.toUpperCase());
		key3.append(COMMA_OID_EQUALS);
		key3.append(COMPLET_OID);
		key3.append(COMMA_AKI_EQUALS);
		key3.append("NONE");
		keys[2] = key3.toString();

		StringBuffer key4 = new StringBuffer(issuer.toUpperCase());
		key4.append(COMMA_OID_EQUALS);
		key4.append(TRUNKED_OID);
		key4.append(COMMA_AKI_EQUALS);
		key4.append("NONE");
		keys[3] = key4.toString();

		// Issuer-only key, so a table entry holding just the issuer matches any policy or AKI.
		keys[4] = issuer.toUpperCase();

		return keys;
	}

	/**
	 * Two hex digits per byte, space separated, uppercased and trimmed, e.g. {0x0A, 0xFF} gives
	 * "0A FF"; the 8-byte stride still visits every byte once, in order.
	 */
	private static String dump(byte[] buff) {
		String tmp = "";
		for (int i = 0; i < buff.length; i = i + 8) {
			for (int j = i; j < i + 8; j++) {
				if (j < buff.length) {
					// Negative bytes are 0x80 to 0xFF and already print two digits; only 0x00 to
					// 0x0F need the leading zero.
					if ((buff[j] < 0x10) && (buff[j] >= 0))
						tmp = tmp + "0";
					tmp = tmp + Integer.toHexString(buff[j] & 0xFF) + " ";
				}
			}
		}
		return tmp.toUpperCase().trim();
	}

	private static String OIDtoString(byte[] oid) // Ritorna l'OID in forma "umana"
	{
		if ((oid == null) || (oid.length < 1)) {
			return "NONE";
		}
		String result = "";
		int v, first;
		boolean acc = false;
		long tmp = 0;

		// The first byte packs the first two arcs as 40*X+Y; the label names X and the parentheses
		// hold Y.
		first = oid[0];
		if (first < 40)
			result = "itu-t(" + first + ")";
		else if (first < 80)
			result = "iso(" + (first - 40) + ")";
		else
			result = "joint-iso-itu-t(" + (first - 80) + ")";
		for (int b = 1; b < oid.length; b++) {
			v = oid[b] & 0xFF; // Needed since Java has no unsigned types
			// A byte below 0x80 outside a multi-byte run is a whole arc.
			if (!acc && ((v & 0x80) == 0))
				result = result + "." + v;
			else {
				// Base-128 accumulation while the high bit is set, e.g. 0x86 0x48 gives
				// (6<<7)|0x48 = 840.
				tmp = (tmp << 7) | (v & 0x7F);
				acc = ((v & 0x80) != 0);
				if (!acc) {
					result = result + "." + tmp;
					tmp = 0;
				}
			}
		}
		return result;
	}

	/**
	 * Reads one tag-length header at offset 0. SEQUENCE, OCTET STRING, 0x09 and [0] contents are
	 * copied and unwrapped again, OID content is returned, and any other tag or an empty array
	 * returns the input unchanged.
	 */
	private static byte[] getPolicy(byte[] DER) {
		if (DER == null)
			return null;
		int i = 0;
		if (i < DER.length) {
			int tag = DER[i] & 0xFF;
			if ((tag == 0x30)
				|| (tag == 0x06)
				|| (tag == 0x04)
				|| (tag == 0x09)
				|| (tag == 0x80)) {
				// Short-form length, unless bit 0x80 marks long form.
				int len = DER[i + 1] & 0xFF;
				byte[] tmp = new byte[len];

				if ((len & 0x80) != 0) {
					// long-form length: the low bits give the number of length bytes
					int bytelung = 1, skipLen = 0, lungArray = 0;
					// Long form, e.g. 0x82 0x01 0x2C means two length bytes giving 300, with
					// content starting at offset 4.
					bytelung = (len & 0x7f);
					skipLen = 1;
					for (int z = 1; z <= bytelung; z++) {
						lungArray <<= 8;
						lungArray += (DER[z + skipLen] & 0xFF);
					}
					tmp = new byte[lungArray];
					// A failed copy is only logged, and tmp keeps its zero bytes.
					try {
						System.arraycopy(DER, i + 2 + bytelung, tmp, 0, lungArray);
					} catch (Exception e) {
						CRSManagerLogger.getLogger().warning(
							"getPolicy() - " + e.toString());
					}

				} else {
					try {
						System.arraycopy(DER, i + 2, tmp, 0, len);
					} catch (Exception e) {
						CRSManagerLogger.getLogger().warning(
							"getPolicy() - " + e.toString());
					}
				}
				// An OID is the innermost target, so its raw content is returned for OIDtoString.
				if (DER[i] == 0x06)
					return tmp;
				return (getPolicy(tmp));
			}
			return (DER);
		}
		return (DER);
	}

}
