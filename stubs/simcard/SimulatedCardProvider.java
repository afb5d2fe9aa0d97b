/*
 * Stand-in for a card reader holding a CNS smart card: a javax.smartcardio provider with one
 * reader and one simulated card, chosen from the command line with simcard.security. The card's
 * ATR carries "CNS"; it keeps a PIN (system property simcard.pin, default 12345678) and a PUK
 * (simcard.puk, default 87654321) with retry counters, and answers CHANGE REFERENCE DATA (INS 24)
 * and RESET RETRY COUNTER (INS 2C), each with the old PIN or PUK and the new PIN in 8-byte blocks
 * padded with 0xFF, with 90 00, 63 Cx (x tries left) or 69 83 (blocked).
 */
package simcard;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class SimulatedCardProvider extends Provider {

	private static final int PIN_TRIES = 3;
	private static final int PUK_TRIES = 10;

	private static byte[] pin = block(System.getProperty("simcard.pin", "12345678"));
	private static final byte[] puk = block(System.getProperty("simcard.puk", "87654321"));
	private static int pinTries = PIN_TRIES;
	private static int pukTries = PUK_TRIES;

	public SimulatedCardProvider() {
		super("SimulatedCard", "1.0", "simulated card reader");
		put("TerminalFactory.SimulatedCard", Factory.class.getName());
	}

	private static byte[] block(String digits) {
		byte[] block = new byte[8];
		Arrays.fill(block, (byte) 0xFF);
		byte[] ascii = digits.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(ascii, 0, block, 0, Math.min(8, ascii.length));
		return block;
	}

	/** runs one command APDU on the card and returns the response APDU */
	static synchronized byte[] process(byte[] command) {
		CommandAPDU apdu = new CommandAPDU(command);
		byte[] data = apdu.getData();
		if ((apdu.getINS() != 0x24 && apdu.getINS() != 0x2C) || data.length != 16) {
			return new byte[] { 0x6D, 0x00 };
		}
		byte[] secret = Arrays.copyOfRange(data, 0, 8);
		byte[] newPin = Arrays.copyOfRange(data, 8, 16);
		boolean change = apdu.getINS() == 0x24;
		if (change ? pinTries == 0 : pukTries == 0) {
			return new byte[] { 0x69, (byte) 0x83 };
		}
		if (Arrays.equals(secret, change ? pin : puk)) {
			pin = newPin;
			pinTries = PIN_TRIES;
			if (!change) {
				pukTries = PUK_TRIES;
			}
			return new byte[] { (byte) 0x90, 0x00 };
		}
		int left = change ? --pinTries : --pukTries;
		return new byte[] { 0x63, (byte) (0xC0 | left) };
	}

	public static class Factory extends TerminalFactorySpi {

		private final CardTerminals terminals = new CardTerminals() {
			public List<CardTerminal> list(State state) {
				return Collections.singletonList(new Reader());
			}

			public boolean waitForChange(long timeout) {
				return false;
			}
		};

		public Factory(Object parameter) {
		}

		protected CardTerminals engineTerminals() {
			return terminals;
		}
	}

	static class Reader extends CardTerminal {

		public String getName() {
			return "Simulated reader 0";
		}

		public Card connect(String protocol) {
			return new SimulatedCard();
		}

		public boolean isCardPresent() {
			return true;
		}

		public boolean waitForCardPresent(long timeout) {
			return true;
		}

		public boolean waitForCardAbsent(long timeout) {
			return false;
		}
	}

	static class SimulatedCard extends Card {

		private final CardChannel channel = new CardChannel() {
			public Card getCard() {
				return SimulatedCard.this;
			}

			public int getChannelNumber() {
				return 0;
			}

			public ResponseAPDU transmit(CommandAPDU command) {
				return new ResponseAPDU(process(command.getBytes()));
			}

			public int transmit(ByteBuffer command, ByteBuffer response) {
				byte[] bytes = new byte[command.remaining()];
				command.get(bytes);
				byte[] answer = process(bytes);
				response.put(answer);
				return answer.length;
			}

			public void close() throws CardException {
				throw new IllegalStateException("basic channel");
			}
		};

		public ATR getATR() {
			return new ATR(new byte[] { 0x3B, (byte) 0x8B, (byte) 0x80, 0x01, 'S', 'I', 'M', 'C', 'N', 'S', 0, 0, 0, 0 });
		}

		public String getProtocol() {
			return "T=1";
		}

		public CardChannel getBasicChannel() {
			return channel;
		}

		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("no logical channels");
		}

		public void beginExclusive() {
		}

		public void endExclusive() {
		}

		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("no control commands");
		}

		public void disconnect(boolean reset) {
		}
	}
}
