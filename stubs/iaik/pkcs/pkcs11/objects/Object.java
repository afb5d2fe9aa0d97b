/*
 * Stand-in for the IAIK PKCS#11 wrapper's objects.Object: a token object or a search template,
 * holding the attributes its subclass names. Only the attributes that are set go into a template.
 */
package iaik.pkcs.pkcs11.objects;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xipki.pkcs11.wrapper.AttributeVector;
import org.xipki.pkcs11.wrapper.PKCS11Constants;
import org.xipki.pkcs11.wrapper.Session;
import org.xipki.pkcs11.wrapper.TokenException;

public class Object {

	private final Map<Long, Attribute> attributes = new LinkedHashMap<>();
	private long objectHandle = -1;

	protected Object(long objectClass) {
		attribute(PKCS11Constants.CKA_CLASS).setValue(objectClass);
		attribute(PKCS11Constants.CKA_ID);
		attribute(PKCS11Constants.CKA_LABEL);
	}

	protected Attribute attribute(long type) {
		return attributes.computeIfAbsent(type, t -> t == PKCS11Constants.CKA_LABEL ? new CharArrayAttribute() : new Attribute());
	}

	public Attribute getId() {
		return attribute(PKCS11Constants.CKA_ID);
	}

	public CharArrayAttribute getLabel() {
		return (CharArrayAttribute) attribute(PKCS11Constants.CKA_LABEL);
	}

	public long getObjectHandle() {
		return objectHandle;
	}

	public AttributeVector toAttributeVector() {
		AttributeVector template = new AttributeVector();
		attributes.forEach((type, attribute) -> {
			if (attribute.getValue() != null) {
				template.attr(type, attribute.getValue());
			}
		});
		return template;
	}

	/** reads the object with the given handle into a new object of this template's type */
	public Object read(Session session, long handle) throws TokenException {
		Object found;
		try {
			found = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new TokenException(e);
		}
		found.objectHandle = handle;
		long[] types = attributes.keySet().stream().mapToLong(Long::longValue).toArray();
		AttributeVector values = session.getAttrValues(handle, types);
		for (long type : types) {
			org.xipki.pkcs11.wrapper.attrs.Attribute value = values.getAttribute(type);
			found.attribute(type).setValue(value == null ? null : value.getValue());
		}
		return found;
	}
}
