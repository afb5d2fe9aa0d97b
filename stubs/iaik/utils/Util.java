/* Stand-in for IAIK's Util: copies a stream. */
package iaik.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

	public static void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		in.transferTo(out);
	}
}
