/*
 * Talks to the card directly through javax.smartcardio to change or unblock the PIN and to check
 * that a CNS card is present. changePin, unblockPin and checkCard follow the same path: take the
 * first listed reader, connect with protocol T=1 and check the ATR with checkIsCNS. The two PIN
 * methods then send a single command APDU whose data is built digit by digit with
 * convertToHexByte. The card's status words are mapped to a return code and message in an
 * APDUCommandResponse, and the card is disconnected in a finally block in every method.
 */
package it.selmelia.smartcard.pin.apdu;

import it.selmelia.smartcard.CRSManagerLogger;

import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * Utilizza l'infrastruttura di java.smartcardio
 * per utilizzare la carta a basso livello.
 * Usato per il cambio e lo sblocco del PIN.
 */
public class APDUCommand
{
    /**
     * Manual entry point that runs an unblock against the first reader and prints the resulting
     * message.
     */
    public static void main (String args[])
    {
        APDUCommand apduCommand = new APDUCommand();
        APDUCommandResponse response = apduCommand.unblockPin("86888637", "12345");
        System.out.println("sblocco pin: " + response.getMessage());
    }

    /**
     * Both PINs must be strings of decimal digits with at least five characters, and only the
     * first eight are used. Shorter strings or non-digits throw inside the try and end in the
     * generic error with code -160.
     */
    public APDUCommandResponse changePin(String oldPin, String newPin)
    {
        // Return codes set here: -2 for no reader, -160 for no card, a blocked PIN or an
        // unexpected error, -164 for a card that is not a CNS, -162 for a wrong PIN, and 0 for
        // success.
        APDUCommandResponse cr = new APDUCommandResponse();
        Card card = null;

        try
        {
            TerminalFactory factory = TerminalFactory.getDefault();
            // per verificare il tipo di provider java.smartcard
            System.out.println(factory.toString());
            List<CardTerminal> terminals = factory.terminals().list();
            System.out.println("Terminals: " + terminals.size());
            // se non trovo lettori
            if (terminals.size()==0)
            {
                cr.setRetCode(-2);
                cr.setMessage("Nessun lettore rilevato");
                return cr;
            }
            // fisso un lettore
            CardTerminal terminal = terminals.get(0);
            // Connecting fails when the reader holds no card, so this case is reported as a
            // missing card rather than as a generic error.
            try
            { card = terminal.connect("T=1"); }
            catch (Exception e)
            {
                cr.setRetCode(-160);
                cr.setMessage("Carta non rilevata");
                return cr;
            }
            System.out.println("card present: " + terminal.isCardPresent());
            // controllo l'ATR
            if (!checkIsCNS(card))
            {
                cr.setRetCode(-164);
                cr.setMessage("La carta inserita non e' una CNS");
                return cr;
            }
            System.out.println("card: " + card);
            CardChannel channel = card.getBasicChannel();

    	    // PIN change
    	  	byte[] cmdChangePin = 
				{(byte)0, 
				(byte)0x24, 
				(byte)0, 
				(byte)0x10,
				(byte)0x10, 	// 16 di lunghezza (old pin + new pin)
				convertToHexByte(oldPin.substring(0,1)), // old PIN
				convertToHexByte(oldPin.substring(1,2)),
				convertToHexByte(oldPin.substring(2,3)),
				convertToHexByte(oldPin.substring(3,4)),
				convertToHexByte(oldPin.substring(4,5)),
				(oldPin.length() > 5) ? convertToHexByte(oldPin.substring(5,6)) : -1,
				(oldPin.length() > 6) ? convertToHexByte(oldPin.substring(6,7)) : -1,
				(oldPin.length() > 7) ? convertToHexByte(oldPin.substring(7,8)) : -1,
				convertToHexByte(newPin.substring(0,1)),  // new PIN
				convertToHexByte(newPin.substring(1,2)),
				convertToHexByte(newPin.substring(2,3)),
				convertToHexByte(newPin.substring(3,4)),
				convertToHexByte(newPin.substring(4,5)),
				(newPin.length() > 5) ? convertToHexByte(newPin.substring(5,6)) : -1,
				(newPin.length() > 6) ? convertToHexByte(newPin.substring(6,7)) : -1,
				(newPin.length() > 7) ? convertToHexByte(newPin.substring(7,8)) : -1
				};
    	
    	    // The command is a 5-byte header whose last byte, 0x10 = 16, is the data length,
    	    // followed by 8 bytes for the old PIN and 8 for the new one. Each digit becomes its
    	    // ASCII code, and positions past the PIN's length hold -1, that is 0xFF. For example,
    	    // old PIN "12345" gives 0x31 0x32 0x33 0x34 0x35 0xFF 0xFF 0xFF.
    	    ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(cmdChangePin));

            System.out.println("SW  (dec) = " + responseAPDU.getSW());
            System.out.println("SW1 (dec) = " + responseAPDU.getSW1());
            System.out.println("SW2 (dec) = " + responseAPDU.getSW2());
            // SW1 144 is 0x90; only the pair 0x90 0x00 counts as success.
            if ((responseAPDU.getSW1()==144) && responseAPDU.getSW2()==0x00)
            {
                cr.setRetCode(0);
                cr.setMessage("Il PIN e' stato cambiato");
                return cr;
            }
            // SW1 99 is 0x63; each of the four listed SW2 values is reported as a wrong PIN.
            if ((responseAPDU.getSW1()==99) && responseAPDU.getSW2()==0xc2 ||
                (responseAPDU.getSW1()==99) && responseAPDU.getSW2()==0xc1 ||
                (responseAPDU.getSW1()==99) && responseAPDU.getSW2()==0xc0 ||
                (responseAPDU.getSW1()==99) && responseAPDU.getSW2()==0x00)
            {
                cr.setRetCode(-162);
                cr.setMessage("PIN errato");
                return cr;
            }
            // SW1 105 is 0x69; the pair 0x69 0x83 is reported as a blocked PIN.
            if ((responseAPDU.getSW1()==105) && responseAPDU.getSW2()==0x83)
            {
                cr.setRetCode(-160);
                cr.setMessage("PIN bloccato");
                return cr;
            }
            // Any other status word returns the response without setting a code or message here,
            // so it keeps whatever APDUCommandResponse holds when created.
            return cr;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            cr.setRetCode(-160);
            cr.setMessage("Errore: dettaglio non disponibile");
            return cr;
        }
        finally	{
            // disconnect(false) ends the connection without resetting the card, and failures here
            // are ignored so they cannot replace the returned response.
            try { if (card != null) card.disconnect(false); } catch (Exception e1) {}
        }
    }

    /**
     * Unlike the old PIN in changePin, the PUK must have at least eight digits, because all eight
     * positions are read unconditionally. The new PIN follows the same 5-to-8 digit padding rule.
     */
    public APDUCommandResponse unblockPin(String puk, String newPin)
    {
        APDUCommandResponse cr = new APDUCommandResponse();
        Card card = null;

        try
        {
            TerminalFactory factory = TerminalFactory.getDefault();
            // Hint: If you want to know the provider implementation
            System.out.println(factory.toString());
            List<CardTerminal> terminals = factory.terminals().list();
            System.out.println("Terminals: " + terminals.size());
            // se non trovo lettori
            if (terminals.size()==0)
            {
                cr.setRetCode(-2);
                cr.setMessage("Nessun lettore rilevato");
                return cr;
            }
            // fisso un lettore
            CardTerminal terminal = terminals.get(0);
            try
            { card = terminal.connect("T=1"); }
            catch (Exception e)
            {
                cr.setRetCode(-160);
                cr.setMessage("Carta non rilevata");
                return cr;
            }
            // controllo l'ATR
            if (!checkIsCNS(card))
            {
                cr.setRetCode(-164);
                cr.setMessage("La carta inserita non e' una CNS");
                return cr;
            }
            CRSManagerLogger.getLogger().info("card: " + card);
            CardChannel channel = card.getBasicChannel();
    	
	        // PIN unblock
	        byte[] cmdUnblockPin = 
		        {(byte)0, 
		    	(byte)0x2c, 
		    	(byte)0, 
		    	(byte)0x10,
		    	(byte)0x10, 	// 16 di lunghezza (puk + new pin)
			convertToHexByte(puk.substring(0,1)), // puk
			convertToHexByte(puk.substring(1,2)),
			convertToHexByte(puk.substring(2,3)),
			convertToHexByte(puk.substring(3,4)),
			convertToHexByte(puk.substring(4,5)),
			convertToHexByte(puk.substring(5,6)),
			convertToHexByte(puk.substring(6,7)),
			convertToHexByte(puk.substring(7,8)),
			convertToHexByte(newPin.substring(0,1)),  // new PIN
			convertToHexByte(newPin.substring(1,2)),
			convertToHexByte(newPin.substring(2,3)),
			convertToHexByte(newPin.substring(3,4)),
			convertToHexByte(newPin.substring(4,5)),
			(newPin.length() > 5) ? convertToHexByte(newPin.substring(5,6)) : -1,
			(newPin.length() > 6) ? convertToHexByte(newPin.substring(6,7)) : -1,
			(newPin.length() > 7) ? convertToHexByte(newPin.substring(7,8)) : -1
		        };

            // Same layout as the change command, with the PUK in the first 8 data bytes; for
            // example, new PIN "123456" fills its 8 bytes with 0x31 to 0x36 followed by two 0xFF
            // bytes.
            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(cmdUnblockPin));

            CRSManagerLogger.getLogger().info("SW  (dec)= " + responseAPDU.getSW());
            CRSManagerLogger.getLogger().info("SW1  (dec)= " + responseAPDU.getSW1());
            CRSManagerLogger.getLogger().info("SW2  (dec)= " + responseAPDU.getSW2());
            if ((responseAPDU.getSW1()==144) && responseAPDU.getSW2()==0x00)
            {
                cr.setRetCode(0);
                cr.setMessage("Il PIN e'stato sbloccato");
                return cr;
            }
            // For unblock, only 0x63 0xC9 and 0x63 0x00 are reported as a wrong PUK.
            if ((responseAPDU.getSW1()==99) && responseAPDU.getSW2()==0xc9 ||
                (responseAPDU.getSW1()==99) && responseAPDU.getSW2()==0x00)
            {
                cr.setRetCode(-162);
                cr.setMessage("PUK errato");
                return cr;
            }
            // The same 0x69 0x83 pair used in changePin is reported here as a blocked PUK.
            if ((responseAPDU.getSW1()==105) && responseAPDU.getSW2()==0x83)
            {
                cr.setRetCode(-160);
                cr.setMessage("PUK bloccato");
                return cr;
            }
            // Other status words fall through with no code or message set, as in changePin.
            return cr;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            cr.setRetCode(-160);
            cr.setMessage("Errore: dettaglio non disponibile");
            return cr;
        }
        finally
        {
            try { if (card != null) card.disconnect(false); } catch (Exception e1) {}
        }
    }

    /**
     * Either of two tests is enough: the whole ATR decoded as a string contains "CNS", or the
     * three bytes starting seven from the end read "CNS" ignoring case. For a 20-byte ATR, the
     * second test reads indexes 13, 14 and 15. Any exception, such as an ATR shorter than seven
     * bytes, returns false even when the first test passed.
     */
    private boolean checkIsCNS(Card card)
    {
        try
        {
            ATR atr = card.getATR();
            //    L'info dovrebbe essere contenuta nell'ATR historical bytes
            byte[] atrBa = atr.getBytes();
            CRSManagerLogger.getLogger().info("Controllo ATR metodo veloce");
            // Decoding uses the platform default charset.
            String sATR = new String(atrBa);
            CRSManagerLogger.getLogger().info("sATR :" + sATR);
            boolean testVeloce = false;
            if (sATR.contains("CNS"))
            {
                CRSManagerLogger.getLogger().info("Controllo ATR metodo veloce: e'una CNS");
                testVeloce = true;
            }
            else
                CRSManagerLogger.getLogger().info("Controllo ATR metodo veloce: NON e'una CNS");

            int len = atrBa.length;
            byte b1 = atrBa[len-7];
            byte b2 = atrBa[len-6];
            byte b3 = atrBa[len-5];
            byte [] btmp = {b1, b2, b3};
            String mayBeCNS = new String(btmp);
            if (mayBeCNS.equalsIgnoreCase("CNS"))
            {
                CRSManagerLogger.getLogger().info("Controllo ATR ok, e'una CNS");
                return true;
            }
            else
            {
                CRSManagerLogger.getLogger().info("Controllo ATR ko, NON e'una CNS");
                if (testVeloce)
                    return true;
                else
                    return false;
            }
        }
        catch (Exception e)
        {
            CRSManagerLogger.getLogger().warning("Errore nel controllo ATR: " + e);
            return false;
        }
    }

    /**
     * Parses one decimal digit, formats it in hex and returns the first byte of that text. For a
     * single digit the hex text equals the digit, so "7" gives its ASCII code 0x37. A non-numeric
     * string throws NumberFormatException.
     */
    private byte convertToHexByte(String s)
    {
        return (Integer.toHexString(Integer.parseInt(s))).getBytes()[0];
    }

    /**
     * Runs only the reader, connection and ATR steps of the PIN methods and reports the result as
     * a message, "OK" when a CNS card is found. It sends no command APDU to the card.
     */
    public String checkCard()
    {
        Card card = null;
        try
        {
            TerminalFactory factory = TerminalFactory.getDefault();
            // Hint: If you want to know the provider implementation

            System.out.println(factory.toString());

            List<CardTerminal> terminals = factory.terminals().list();
            System.out.println("Terminals: " + terminals.size());

            // se non trovo lettori
            if (terminals.size()==0)
                return "Nessun lettore rilevato";


            // fisso un lettore
            CardTerminal terminal = terminals.get(0);
            try
            { card = terminal.connect("T=1"); }
            catch (Exception e)
            { return "Carta non rilevata"; }

            System.out.println("card present: " + terminal.isCardPresent());
            // controllo l'ATR
            if (!checkIsCNS(card))
                return "La carta inserita non e'una CNS";
            return "OK";
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "Errore durante l'accesso alla carta";
        }
        finally
        {
            // Disconnects after the check so the next call can connect to the card again.
            try { if (card != null) card.disconnect(false); } catch (Exception e1) {}
        }
    }

}
