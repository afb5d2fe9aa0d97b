/* Stand-in for IAIK CMS's ContentInfoStream: writes a signed data as a DER ContentInfo. */
package iaik.cms;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class ContentInfoStream {

	private final SignedDataStream content;

	public ContentInfoStream(SignedDataStream content) {
		this.content = content;
	}

	public void writeTo(OutputStream out) throws IOException, GeneralSecurityException {
		out.write(content.toASN1Object().getDEREncoded());
	}
}
