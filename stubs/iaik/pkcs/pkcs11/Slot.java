/* Stand-in for the IAIK PKCS#11 wrapper's Slot, handing on to org.xipki's Slot. */
package iaik.pkcs.pkcs11;

public class Slot {

	private final org.xipki.pkcs11.wrapper.Slot slot;

	Slot(org.xipki.pkcs11.wrapper.Slot slot) {
		this.slot = slot;
	}

	public long getSlotID() {
		return slot.getSlotID();
	}

	public Token getToken() {
		return new Token(slot.getToken());
	}
}
