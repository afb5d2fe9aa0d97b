/*
 * Defines the constants shared by the signing classes: a version string, the name "BC" under which
 * the Bouncy Castle provider registers with the Java security framework, two positive values, the
 * success code 0, a long run of negative int error codes, and three error messages each paired
 * with a positive int code. Because the fields sit in an interface they are implicitly public,
 * static and final. Each one is set from a literal, so it is a compile-time constant that javac
 * copies into every class that uses it, and a changed value only takes effect once those classes
 * are recompiled as well.
 */
package it.selmelia.smartcard.sign.pkimw;

/** interfaccia contenente la definizione delle costanti relative
 *  alla classe di firma */
public interface DefCpki {
    /** la versione de prodotto */
    public static final String VERSION = "4.2";
    /** il provider bouncy castle */
    public static final String BOUNCY_CASTLE_PROVIDER = "BC";
    /**
     * PKI_BOTH and PKI_ALTERNATIVE are positive, 100 and 101, so they cannot be mistaken for the
     * success code 0 or for any negative error code below; only the sign separates 100 from
     * PKIERROR_LDAP_OPEN_FAILED, which is -100.
     */
    public static final int PKI_BOTH = 100;
    public static final int PKI_ALTERNATIVE = 101;
    /**
     * PKI_OK is 0 and every PKIERROR_ int code from here down to -210 is negative, so success and
     * failure can be told apart by sign alone; the three *_CODE values at the end of the interface
     * (1060, 1070, 1080) are positive and fall outside that test.
     */
    public static final int PKI_OK = 0;
    /**
     * From -1 to -157 the codes run one step apart with no gaps and no repeats, so each value
     * names exactly one condition; two constants sharing a value could not both appear as case
     * labels in one switch, so a new code must take a number not already used here.
     */
    public static final int PKIERROR_PKI_NOT_INITIALIZED = -1;
    public static final int PKIERROR_MEMORY_ALLOCATION_ERROR = -2;
    public static final int PKIERROR_MECHANISM_NOT_SUPPORTED_BY_SMARTCARD = -3;
    public static final int PKIERROR_ASYMMETRIC_ALGORITHM_NOT_SET = -4;
    public static final int PKIERROR_SIGNATURE_ALGORITHM_NOT_SET = -5;
    public static final int PKIERROR_SYMMETRIC_ALGORITHM_NOT_SET = -6;
    public static final int PKIERROR_ASYMMETRIC_KEY_LENGTH_NOT_SUPPORTED = -7;
    public static final int PKIERROR_SYMMETRIC_KEY_LENGTH_NOT_SUPPORTED = -8;
    public static final int PKIERROR_LDAP_PROTOCOL_VERSION_NOT_SET = -9;
    public static final int PKIERROR_CERTIFICATE_REQUEST_FORMAT_NOT_SET = -10;
    public static final int PKIERROR_PRIVATE_KEY_FORMAT_NOT_SET = -11;
    public static final int PKIERROR_CERTIFICATE_LOCATION_NOT_SET = -12;
    public static final int PKIERROR_KEY_LENGTH_NOT_SUPPORTED_BY_SMARTCARD = -13;
    public static final int PKIERROR_LOADING_OF_CRYPT_CERTIFICATE_FAILED = -14;
    public static final int PKIERROR_PRIVATE_KEY_IS_NOT_EXTRACTABLE_FROM_SC = -15;
    public static final int PKIERROR_ENGINE_NOT_SET = -16;
    public static final int PKIERROR_LDAP_ENABLE_FLAG_NOT_SET = -17;
    public static final int PKIERROR_URL_NOT_SET = -18;
    public static final int PKIERROR_CERTIFICATE_SWITCH_NOT_SET = -19;
    public static final int PKIERROR_RSA_PUBLIC_DECRYPT_ERROR = -20;
    public static final int PKIERROR_CRYPTED_DATA_IS_NOT_PKCS7 = -21;
    public static final int PKIERROR_PKCS7_DATA_IS_NOT_ENVELOPED = -22;
    public static final int PKIERROR_CANNOT_DECRYPT_SYMMETRIC_KEY = -23;
    public static final int PKIERROR_CANNOT_READ_INPUT_FILE = -24;
    public static final int PKIERROR_INPUT_FILE_NOT_SET_OR_EMPTY = -25;
    public static final int PKIERROR_PASSWORD_NOT_SET = -26;
    public static final int PKIERROR_PRIVATE_KEY_NAME_NOT_SET = -27;
    public static final int PKIERROR_OUTPUT_FILE_NOT_SET = -28;
    public static final int PKIERROR_CANNOT_CREATE_OUTPUT_FILE = -29;
    public static final int PKIERROR_NO_INPUT_DATA_OR_ZERO_INPUT_DATA_LENGTH = -30;
    public static final int PKIERROR_PRIVATE_KEY_NOT_SET = -31;
    public static final int PKIERROR_CANNOT_READ_PRIVATE_KEY_FILE = -32;
    public static final int PKIERROR_PRIVATE_KEY_INPUT_FILE_IS_NOT_PKCS12 = -33;
    /**
     * PKIERROR_WRONG_PASSWORD (-34) and PKIERROR_PASSWORD_NOT_SET (-26) are separate values, so a
     * check for one does not match the other.
     */
    public static final int PKIERROR_WRONG_PASSWORD = -34;
    public static final int PKIERROR_SELECTED_PKCS8_KEY_DOWS_NOT_SUPPORT_RSA = -35;
    public static final int PKIERROR_KEY_GENERATION_FAILED = -36;
    public static final int PKIERROR_CANNOT_CREATE_PKCS12_OBJECT = -37;
    public static final int PKIERROR_CANNOT_WRITE_TO_OUTPUT_FILE = -38;
    public static final int PKIERROR_CANNOT_CREATE_PKCS8_OBJECT = -39;
    public static final int PKIERROR_CANNOT_LOAD_SMARTCARD_DLL = -40;
    public static final int PKIERROR_CANNOT_OBTAIN_PKCS11_FUNCTION_POINTER = -41;
    public static final int PKIERROR_PKCS11_GETFUNCTIONLIST_FAILED = -42;
    public static final int PKIERROR_PKCS11_INITIALIZE_FAILED = -43;
    public static final int PKIERROR_PKCS11_OPENSESSION_FAILED = -44;
    public static final int PKIERROR_PKCS11_CLOSESESSION_FAILED = -45;
    public static final int PKIERROR_PKCS11_FINALIZE_FAILED = -46;
    public static final int PKIERROR_PKCS11_LOGIN_FAILED = -47;
    public static final int PKIERROR_PKCS11_LOGOUT_FAILED = -48;
    public static final int PKIERROR_PKCS11_DIGESTINIT_FAILED = -49;
    public static final int PKIERROR_PKCS11_DIGEST_FAILED = -50;
    public static final int PKIERROR_PKCS11_SIGNINIT_FAILED = -51;
    public static final int PKIERROR_PKCS11_SIGN_FAILED = -52;
    public static final int PKIERROR_PKCS11_GENERATEKEYPAIR_FAILED = -53;
    public static final int PKIERROR_PKCS11_FINDOBJECTINIT_FAILED = -54;
    public static final int PKIERROR_PKCS11_FINDOBJECT_FAILED = -55;
    public static final int PKIERROR_PRIVATE_KEY_OBJECT_NOT_FOUND_ON_SMARTCARD = -56;
    public static final int PKIERROR_FATAL_ERROR = -57;
    public static final int PKIERROR_PKCS11_GETATTRIBUTEVALUE_FAILED = -58;
    public static final int PKIERROR_PRIVATE_KEY_TOO_LONG = -59;
    public static final int PKIERROR_PKCS11_DECRYPTINIT_FAILED = -60;
    public static final int PKIERROR_PKCS11_DECRYPT_FAILED = -61;
    public static final int PKIERROR_PKCS11_GETMECHANISMLIST_FAILED = -62;
    public static final int PKIERROR_NO_MECHANISM_SUPPORTED = -63;
    public static final int PKIERROR_PKCS11_GETMECHANISMINFO_FAILED = -64;
    public static final int PKIERROR_CERTIFICATE_NOT_FOUND_ON_SMARTCARD = -65;
    public static final int PKIERROR_PKCS11_CREATEOBJECT_FAILED = -66;
    public static final int PKIERROR_CANNOT_CONVERT_USERCERT_TO_X509 = -67;
    public static final int PKIERROR_CANNOT_CONVERT_DESTCERT_TO_X509 = -68;
    public static final int PKIERROR_CANNOT_CONVERT_CACERT_TO_X509 = -69;
    public static final int PKIERROR_SIGNED_AND_CRYPTED_DATA_IS_NOT_PKCS7 = -70;
    public static final int PKIERROR_PKCS7_DATA_IS_NOT_SIGNEDANDENVELOPED = -71;
    public static final int PKIERROR_USER_CERTIFICATE_NOT_SET = -72;
    public static final int PKIERROR_SIGNATURE_NOT_VERIFIED = -73;
    public static final int PKIERROR_CANNOT_CONVERT_SIGNERCERT_TO_X509 = -74;
    public static final int PKIERROR_CANNOT_CONVERT_SIGNERCACERT_TO_X509 = -75;
    public static final int PKIERROR_SIGNER_CERT_NOT_VERIFIED = -76;
    public static final int PKIERROR_NO_SIGNERCACERT_AVAILABLE = -77;
    public static final int PKIERROR_CANNOT_EXTRACT_SIGNER_CA_DN = -78;
    public static final int PKIERROR_CANNOT_EXTRACT_SIGNER_CA_CN = -79;
    public static final int PKIERROR_ERROR_WRITING_OUTPUT_FILE = -80;
    public static final int PKIERROR_CANNOT_CREATE_SIGNER_INFO_PACKET = -81;
    public static final int PKIERROR_CANNOT_ADD_SIGNER_INFO_TO_PKCS7 = -82;
    public static final int PKIERROR_SIGNED_DATA_IS_NOT_PKCS7 = -83;
    public static final int PKIERROR_PKCS7_DATA_IS_NOT_SIGNED = -84;
    public static final int PKIERROR_CANNOT_EXTRACT_USER_CERT_FROM_PKCS7 = -85;
    public static final int PKIERROR_HASHING_ALGORITHM_NOT_SET = -86;
    public static final int PKIERROR_LOADING_OF_USER_CERTIFICATE_FAILED = -87;
    public static final int PKIERROR_LOADING_OF_CA_CERTIFICATE_FAILED = -88;
    public static final int PKIERROR_USER_CERTIFICATE_LOCATION_NOT_SET = -89;
    public static final int PKIERROR_CA_CERTIFICATE_LOCATION_NOT_SET = -90;
    public static final int PKIERROR_CRYPT_CERTIFICATE_LOCATION_NOT_SET = -91;
    public static final int PKIERROR_SW_ENGINE_DOES_NOT_ALLOW_SC_KEYS = -92;
    public static final int PKIERROR_PRIVATE_KEY_LOCATION_NOT_SET = -93;
    public static final int PKIERROR_SC_ENGINE_DOES_NOT_ALLOW_SW_KEYS = -94;
    public static final int PKIERROR_STRING_SWITCH_NOT_SET = -95;
    public static final int PKIERROR_CRYPT_CERTIFICATE_NOT_SET = -96;
    public static final int PKIERROR_CRYPT_CERTIFICATE_IS_NULL = -97;
    public static final int PKIERROR_CANNOT_EXTRACT_INFO_FROM_CRYPTO_CERT = -98;
    public static final int PKIERROR_NO_X500_SERVER_DEFINED = -99;
    public static final int PKIERROR_LDAP_OPEN_FAILED = -100;
    public static final int PKIERROR_LDAP_SIMPLE_BIND_FAILED = -101;
    public static final int PKIERROR_LDAP_SEARCH_FAILED = -102;
    public static final int PKIERROR_SERVER_IS_NOT_CERTIFICATION_AUTHORITY = -103;
    public static final int PKIERROR_CERTIFICATE_VALUE_IS_NULL = -104;
    public static final int PKIERROR_SUPPLIED_OUTPUT_DATA_POINTER_IS_NULL = -105;
    public static final int PKIERROR_CERTIFICATE_IS_NOT_X509 = -106;
    public static final int PKIERROR_CANNOT_CONVERT_SELECTED_KEY = -107;
    public static final int PKIERROR_CANNOT_ADD_PUBLIC_KEY_TO_CERT_REQUEST = -108;
    public static final int PKIERROR_CANNOT_SIGN_CERTIFICATE_REQUEST = -109;
    public static final int PKIERROR_CANNOT_CONVERT_CERT_REQUEST_TO_DER = -110;
    public static final int PKIERROR_CANNOT_CREATE_ALGORITHM_OBJECT = -111;
    public static final int PKIERROR_CANNOT_CONVERT_PUBLIC_KEY_TO_ASN1_OBJECT = -112;
    public static final int PKIERROR_CANNOT_WRITE_CERT_REQUEST_TO_FILE = -113;
    public static final int PKIERROR_CANNOT_SET_VERSION_IN_CERT_REQUEST = -114;
    public static final int PKIERROR_CANNOT_SET_COUNTRY_IN_CERT_REQUEST = -115;
    public static final int PKIERROR_CANNOT_SET_STATE_IN_CERT_REQUEST = -116;
    public static final int PKIERROR_CANNOT_SET_LOCALITY_IN_CERT_REQUEST = -117;
    public static final int PKIERROR_CANNOT_SET_ORGANIZATION_IN_CERT_REQUEST = -118;
    public static final int PKIERROR_CANNOT_SET_ORG_UNIT_IN_CERT_REQUEST = -119;
    public static final int PKIERROR_CANNOT_SET_COMMON_NAME_IN_CERT_REQUEST = -120;
    public static final int PKIERROR_CANNOT_SET_EMAIL_ADDRESS_IN_CERT_REQUEST = -121;
    public static final int PKIERROR_CANNOT_CONVERT_BINARY_DATA_TO_PEM = -122;
    public static final int PKIERROR_CRL_FORMAT_NOT_RECOGNIZED = -123;
    public static final int PKIERROR_CANNOT_FIND_CRL_SERIAL_NUMBER = -124;
    public static final int PKIERROR_CANNOT_GET_CRL_COUNT = -125;
    public static final int PKIERROR_CRL_DATA_IS_NULL = -126;
    /**
     * Several revocation-named conditions have their own values, such as -127 here, -170 and -204
     * further down, and the suspended ones -157 and -171, so a test against a single one of them
     * does not catch the rest.
     */
    public static final int PKIERROR_CERTIFICATE_IS_REVOKED = -127;
    public static final int PKIERROR_CRL_NOT_VERIFIED = -128;
    public static final int PKIERROR_UNSUPPORTED_FUNCTION = -129;
    public static final int PKIERROR_CANNOT_SET_DESCRIPTION_IN_CERT_REQUEST = -130;
    public static final int PKIERROR_CANNOT_WRITE_TO_OUTPUT_BUFFER = -131;
    public static final int PKIERROR_CANNOT_EXTRACT_ISSUER_CERT_FROM_PKCS7 = -132;
    public static final int PKIERROR_SIGNATURE_NUMBER_INVALID = -133;
    public static final int PKIERROR_DATA_IS_NOT_PKCS7 = -134;
    public static final int PKIERROR_CACHE_SIZE_NOT_ALLOWED = -135;
    public static final int PKIERROR_CANNOT_INITIALIZE_CACHE = -136;
    public static final int PKIERROR_CACHE_LOCATION_NOT_DEFINED = -137;
    public static final int PKIERROR_CACHE_STATE_NOT_DEFINED = -138;
    public static final int PKIERROR_WRONG_PRIVATE_KEY_FORMAT = -139;
    public static final int PKIERROR_CANNOT_CREATE_PKCS1_DIGEST = -140;
    public static final int PKIERROR_PRIVATE_KEY_INPUT_FILE_IS_NOT_PKCS8 = -141;
    /**
     * PKIERROR_PKCS11_SETPIN_FAILED (-142) lies far from the other PKCS11-named codes, which sit
     * between -41 and -66, so a range test over that block would not include it.
     */
    public static final int PKIERROR_PKCS11_SETPIN_FAILED = -142;
    public static final int PKIERROR_SIMMETRIC_KEY_NOT_SET = -143;
    public static final int PKIERROR_RECIPIENT_NUMBER_INVALID = -144;
    public static final int PKIERROR_KUSAGE_EXTENSION_NOT_PRESENT = -145;
    public static final int PKIERROR_KUSAGE_NOT_ALLOWED = -146;
    public static final int PKIERROR_CERTIFICATE_NOT_FOUND = -147;
    public static final int PKIERROR_TIMEOUT_EXPIRED = -148;
    public static final int PKIERROR_ERROR_INITIALIZING_SOCKET_FUNCTIONS = -149;
    public static final int PKIERROR_ERROR_INITIALIZING_SOCKET = -150;
    public static final int PKIERROR_CANNOT_QUERY_DNS = -151;
    public static final int PKIERROR_CANNOT_TRANSLATE_ADDRESS = -152;
    public static final int PKIERROR_SOCKET_CONNECTION_FAILED = -153;
    public static final int PKIERROR_HTTP_REQUEST_FAILED = -154;
    public static final int PKIERROR_ERROR_RECEIVING_HTTP_DATA = -155;
    public static final int PKIERROR_HTTP_FILE_NOT_FOUND = -156;
    public static final int PKIERROR_CERTIFICATE_IS_SUSPENDED = -157;
    /**
     * After -157 the numbering resumes at -162, so no constant here has a value from -158 to -161;
     * a table that maps every value from -1 down to the lowest code has to allow for these holes.
     */
    public static final int PKIERROR_APLLYING_TIMESTAMP=-162;
    public static final int PKIERROR_CREATING_TIMESTAMPVALUES = -163;
    public static final int PKIERROR_ON_VERIFY_SIGN_AND_TIMESTAMP = -164;
    public static final int PKIERROR_CANNOT_RECONSTRUCT_MARK = -165;
    public static final int PKIERROR_CANNOT_FIND_TIME_STAMP_RESPONSE_ON_M7M = -166;
    public static final int PKIERROR_CANNOT_RECONSTRUCT_TIME_STAMP_RESPONSE = -167;
    public static final int PKIERROR_TIMEOUT_EXCEPTION_WITH_TS_SERVER = -168;
    /**
     * -169 is skipped between -168 and -170, so this block from -170 to -178 is consecutive again
     * but not joined to the one above it.
     */
    public static final int PKIERROR_TIMESTAMP_CERTIFICATE_IS_REVOKED = -170;
    public static final int PKIERROR_TIMESTAMP_CERTIFICATE_IS_SUSPENDED = -171;
    public static final int PKIERROR_TIMESTAMP_CERTIFICATE_IS_EXPIRED = -172;
    public static final int PKIERROR_TIMESTAMP_POST_CERTIFICATE_REVOKED_OR_SUSPENDED =-173;
    public static final int PKIERROR_TIMESTAMP_CERTIFICATE_DOES_NOT_RESPECT_RFC_2459 = -174;
    public static final int PKIERROR_CA_CERTIFICATE_DOES_NOT_RESPECT_RFC_3280 = -175;
    public static final int PKIERROR_PDF_DOCUMENT_WAS_MODIFIED_POST_SIGN = -176;
    public static final int PKIERROR_GENERIC_ERROR_VERIFYING_SIGNED_PDF = -177;
    public static final int PKIERROR_PDF_DOCUMENT_DOES_NOT_CONTAINS_ANY_SIGN = -178;
    /**
     * The codes jump from -178 to -200, leaving -179 to -199 with no constant; the values from
     * -200 to -210 are consecutive again.
     */
    public static final int PKIERROR_X509CRL_DISTRIBUTIONPOINT_IS_NULL = -200;
    public static final int PKIERROR_CERTIFICATE_AND_CRL_MANAGE_ERROR = -201;
    public static final int PKIERROR_CRYPT_FAILED=-202;
    public static final int PKIERROR_PRIVATE_KEY_NOT_FOUND_IN_KEYSTORE = -203;
    public static final int PKIERROR_CERTIFICATE_REVOKED_EXCEPTION = -204;
    /**
     * PKIERROR_CERTIFICATE_IS_EXPIRED (-205), PKIERROR_CA_CERTIFICATE_IS_EXPIRED (-207) and
     * PKIERROR_TIMESTAMP_CERTIFICATE_IS_EXPIRED (-172) are three distinct values, so each expiry
     * case has to be matched on its own.
     */
    public static final int PKIERROR_CERTIFICATE_IS_EXPIRED = -205;
    public static final int PKIERROR_CERTIFICATE_IS_NOT_YET_VALID = -206;
    public static final int PKIERROR_CA_CERTIFICATE_IS_EXPIRED= -207;
    public static final int PKIERROR_CRL_NOT_UPDATED = -208;
    public static final int PKIERROR_CA_CERTIFICATE_NOT_FOUND = -209;
    public static final int PKIERROR_CA_CERTIFICATE_MISMATCH_CRL_SIGNATURE = -210;
    /**
     * From here on each condition has two constants, a fixed String message and an int with the
     * same name plus _CODE. The ints are positive and ten apart (1060, 1070, 1080), unlike the
     * negative codes above, so code that reports them needs both halves, and a sign test on the
     * int does not mark them as failures.
     */
    public static final String PKIERROR_ISSUER_CA_REJECTED = "ISSUER CA REJECTED";
    public static final int PKIERROR_ISSUER_CA_REJECTED_CODE = 1060;
    /**
     * Nothing ties a message to its _CODE partner except the shared name prefix and their order in
     * the file, so a new pair has to keep both in step by hand.
     */
    public static final String PKIERROR_CA_CRYPT_INFO_UNKNOWN = "CA CRYPT INFO UNKNOWN";
    public static final int PKIERROR_CA_CRYPT_INFO_UNKNOWN_CODE = 1070;
    /**
     * This message carries its own explanation in parentheses, so it can be shown to a user as it
     * is; its code, 1080, continues the step of ten after 1060 and 1070.
     */
    public static final String PKIERROR_XML_NOT_TRUSTED = "XML NOT TRUSTED (modified post signature or signer cert has problem)";
    public static final int PKIERROR_XML_NOT_TRUSTED_CODE = 1080;


}
