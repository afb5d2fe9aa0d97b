/* Stand-in for IAIK CMS's ContentInfo: reads an encoded ContentInfo holding a signed data. */
package iaik.cms;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public class ContentInfo {

	private final SignedDataStream content;

	public ContentInfo(InputStream encoded) throws IOException, GeneralSecurityException {
		content = new SignedDataStream(encoded);
	}

	public Object getContent() {
		return content;
	}
}
