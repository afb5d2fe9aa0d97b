/* Stand-in for the IAIK PKCS#11 wrapper's CharArrayAttribute: a text attribute such as a label. */
package iaik.pkcs.pkcs11.objects;

public class CharArrayAttribute extends Attribute {

	public void setCharArrayValue(char[] value) {
		setValue(value == null ? null : new String(value));
	}

	public String toString() {
		return getValue() == null ? null : getValue().toString();
	}
}
