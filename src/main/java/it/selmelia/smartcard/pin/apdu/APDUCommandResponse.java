/*
 * Result of a PIN command sent to the card as APDUs: the same return code and message as a
 * PINCommandResponse.
 */
package it.selmelia.smartcard.pin.apdu;

import it.selmelia.smartcard.pin.PINCommandResponse;

public class APDUCommandResponse extends PINCommandResponse {
}
