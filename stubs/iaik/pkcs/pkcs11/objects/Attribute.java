/* Stand-in for the IAIK PKCS#11 wrapper's object attributes: one attribute value. */
package iaik.pkcs.pkcs11.objects;

public class Attribute {

	private java.lang.Object value;

	java.lang.Object getValue() {
		return value;
	}

	void setValue(java.lang.Object value) {
		this.value = value;
	}

	public byte[] getByteArrayValue() {
		return (byte[]) value;
	}

	public void setByteArrayValue(byte[] value) {
		this.value = value;
	}

	public void setBooleanValue(Boolean value) {
		this.value = value;
	}
}
