/*
 * Turns PKCS#11 return codes or symbolic error names into display messages. A fixed Hashtable is
 * filled once in a static block. getMessage logs the raw key, trims it and looks it up. Unknown or
 * null keys give "non disponibile". Most hex codes map to their CKR name, while the codes a user
 * acts on, such as PIN and login errors, map to Italian text.
 */
package it.selmelia.smartcard;

import java.util.Hashtable;

public class ErrorMapper {

	/**
	 * Raw Hashtable whose keys and values are all Strings; getMessage casts each result back to
	 * String.
	 */
	private static Hashtable err = null;

	static {
		err = new Hashtable();
		// Hex keys are "0x" plus exactly eight hex digits with upper-case letters, so callers must
		// format codes the same way: code 0xA4 must arrive as "0x000000A4", and "0x000000a4" or
		// "0xA4" would not match.
		err.put("0x00000000", "CKR_OK");
		err.put("0x00000001", "CKR_CANCEL");
		err.put("0x00000002", "CKR_HOST_MEMORY");
		err.put("0x00000003", "CKR_SLOT_ID_INVALID");
		err.put("0x00000005", "CKR_GENERAL_ERROR");
		err.put("0x00000006", "CKR_FUNCTION_FAILED");
		err.put("0x00000007", "CKR_ARGUMENTS_BAD");
		err.put("0x00000008", "CKR_NO_EVENT");
		err.put("0x00000009", "CKR_NEED_TO_CREATE_THREADS");
		err.put("0x0000000A", "CKR_CANT_LOCK");
		err.put("0x00000010", "CKR_ATTRIBUTE_READ_ONLY");
		err.put("0x00000011", "CKR_ATTRIBUTE_SENSITIVE");
		err.put("0x00000012", "CKR_ATTRIBUTE_TYPE_INVALID");
		err.put("0x00000013", "CKR_ATTRIBUTE_VALUE_INVALID");
		err.put("0x00000020", "CKR_DATA_INVALID");
		err.put("0x00000021", "CKR_DATA_LEN_RANGE");
		err.put("0x00000030", "CKR_DEVICE_ERROR");
		err.put("0x00000031", "CKR_DEVICE_MEMORY");
		err.put("0x00000032", "CKR_DEVICE_REMOVED");
		err.put("0x00000040", "CKR_ENCRYPTED_DATA_INVALID");
		err.put("0x00000041", "CKR_ENCRYPTED_DATA_LEN_RANGE");
		err.put("0x00000050", "CKR_FUNCTION_CANCELED");
		err.put("0x00000051", "CKR_FUNCTION_NOT_PARALLEL");
		// This code maps to Italian text instead of its CKR name, matching the
		// CKR_FUNCTION_NOT_SUPPORTED entry further down.
		err.put("0x00000054", "Funzione non supportata");
		err.put("0x00000060", "CKR_KEY_HANDLE_INVALID");
		err.put("0x00000062", "CKR_KEY_SIZE_RANGE");
		err.put("0x00000063", "CKR_KEY_TYPE_INCONSISTENT");
		err.put("0x00000064", "CKR_KEY_NOT_NEEDED");
		err.put("0x00000065", "CKR_KEY_CHANGED");
		err.put("0x00000066", "CKR_KEY_NEEDED");
		err.put("0x00000067", "CKR_KEY_INDIGESTIBLE");
		err.put("0x00000068", "CKR_KEY_FUNCTION_NOT_PERMITTED");
		err.put("0x00000069", "CKR_KEY_NOT_WRAPPABLE");
		err.put("0x0000006A", "CKR_KEY_UNEXTRACTABLE");
		err.put("0x00000070", "CKR_MECHANISM_INVALID");
		err.put("0x00000071", "CKR_MECHANISM_PARAM_INVALID");
		err.put("0x00000082", "CKR_OBJECT_HANDLE_INVALID");
		err.put("0x00000090", "CKR_OPERATION_ACTIVE");
		err.put("0x00000091", "CKR_OPERATION_NOT_INITIALIZED");
		// Codes 0xA0 to 0xA4 map to the same Italian PIN messages as their symbolic names below,
		// except 0xA2, which keeps its CKR name.
		err.put("0x000000A0", "PIN errato");
		err.put("0x000000A1", "PIN non valido");
		err.put("0x000000A2", "CKR_PIN_LEN_RANGE");
		err.put("0x000000A3", "PIN scaduto");
		err.put("0x000000A4", "PIN bloccato");
		err.put("0x000000B0", "Sessione chiusa");
		err.put("0x000000B1", "CKR_SESSION_COUNT");
		err.put("0x000000B3", "CKR_SESSION_HANDLE_INVALID");
		err.put("0x000000B4", "CKR_SESSION_PARALLEL_NOT_SUPPORTED");
		err.put("0x000000B5", "Sessione di tipo read only");
		err.put("0x000000B6", "CKR_SESSION_EXISTS");
		err.put("0x000000B7", "CKR_SESSION_READ_ONLY_EXISTS");
		err.put("0x000000B8", "CKR_SESSION_READ_WRITE_SO_EXISTS");
		err.put("0x000000C0", "CKR_SIGNATURE_INVALID");
		err.put("0x000000C1", "CKR_SIGNATURE_LEN_RANGE");
		err.put("0x000000D0", "CKR_TEMPLATE_INCOMPLETE");
		err.put("0x000000D1", "CKR_TEMPLATE_INCONSISTENT");
		err.put("0x000000E0", "CKR_TOKEN_NOT_PRESENT");
		err.put("0x000000E1", "CKR_TOKEN_NOT_RECOGNIZED");
		err.put("0x000000E2", "CKR_TOKEN_WRITE_PROTECTED");
		err.put("0x000000F0", "CKR_UNWRAPPING_KEY_HANDLE_INVALID");
		err.put("0x000000F1", "CKR_UNWRAPPING_KEY_SIZE_RANGE");
		err.put("0x000000F2", "CKR_UNWRAPPING_KEY_TYPE_INCONSISTENT");
		err.put("0x00000100", "Utente gia'loggato");
		err.put("0x00000101", "Utente non loggato");
		err.put("0x00000102", "PIN utente non inizializzato");
		err.put("0x00000103",
				"Tipo utente (Security Office) non supportato");
		err.put("0x00000104", "Un altro utente e'gia' loggato");
		err.put("0x00000105", "CKR_USER_TOO_MANY_TYPES");
		err.put("0x00000110", "CKR_WRAPPED_KEY_INVALID");
		err.put("0x00000112", "CKR_WRAPPED_KEY_LEN_RANGE");
		err.put("0x00000113", "CKR_WRAPPING_KEY_HANDLE_INVALID");
		err.put("0x00000114", "CKR_WRAPPING_KEY_SIZE_RANGE");
		err.put("0x00000115", "CKR_WRAPPING_KEY_TYPE_INCONSISTENT");
		err.put("0x00000120", "CKR_RANDOM_SEED_NOT_SUPPORTED");
		err.put("0x00000121", "CKR_RANDOM_NO_RNG");
		err.put("0x00000150", "CKR_BUFFER_TOO_SMALL");
		err.put("0x00000160", "CKR_SAVED_STATE_INVALID");
		err.put("0x00000170", "CKR_INFORMATION_SENSITIVE");
		err.put("0x00000180", "CKR_STATE_UNSAVEABLE");
		err.put("0x00000190", "CKR_CRYPTOKI_NOT_INITIALIZED");
		err.put("0x00000191", "CKR_CRYPTOKI_ALREADY_INITIALIZED");
		err.put("0x000001A0", "CKR_MUTEX_BAD");
		err.put("0x000001A1", "CKR_MUTEX_NOT_LOCKED");
		err.put("0x80000000", "CKR_VENDOR_DEFINED");

		// messages keyed by symbolic error name
		// Symbolic entries let a caller pass the error name text instead of the numeric code and
		// get the same message, for example "CKR_PIN_LOCKED" and "0x000000A4" both give "PIN
		// bloccato".
		err.put("CKR_PIN_INCORRECT", "PIN errato");
		err.put("CKR_FUNCTION_NOT_SUPPORTED", "Funzione non supportata");
		err.put("CKR_PIN_INVALID", "PIN non valido");
		err.put("CKR_PIN_EXPIRED", "PIN scaduto");
		err.put("CKR_PIN_LOCKED", "PIN bloccato");
		err.put("CKR_SESSION_CLOSED", "Sessione chiusa");
		err.put("CKR_SESSION_READ_ONLY", "Sessione di tipo read only");
		err.put("CKR_USER_ALREADY_LOGGED_IN", "Utente gia' loggato");
		err.put("CKR_USER_NOT_LOGGED_IN", "Utente non loggato");
		err.put("CKR_USER_PIN_NOT_INITIALIZED", "PIN utente non inizializzato");
		err.put("CKR_USER_ANOTHER_ALREADY_LOGGED_IN", "Un altro utente e'gia' loggato");

		// Entries mapping a message to itself let these texts pass through getMessage unchanged
		// instead of becoming "non disponibile".
		err.put("Carta non rilevata", "Carta non rilevata");
		err.put("Firma non verificata", "Firma non verificata");
	}
	
	/**
	 * Public so callers can compare a result with it to tell that no specific message was found.
	 */
	public final static String DETTAGLIO_NON_DISPONIBILE = "non disponibile";

	public static String getMessage(String key) {

		String message = null;

		// The raw key is logged at WARNING on every call, whether or not it is known.
		CRSManagerLogger.getLogger().warning("original error message: " + key);
		try {
			// Trimming lets padded input match, for example " 0x000000A0 " gives "PIN errato".
			// Lookup stays case-sensitive.
			message = (String) err.get(key.trim());
			if (message == null) {
				message = DETTAGLIO_NON_DISPONIBILE;
			}
		} catch (Exception e) {
			message = DETTAGLIO_NON_DISPONIBILE;
		}

		return message;
	}

}
