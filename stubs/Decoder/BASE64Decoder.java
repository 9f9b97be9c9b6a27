// Stand-in for the "Decoder" Base64 jar (a copy of the JDK's old sun.misc.BASE64Decoder under the
// package Decoder), which no registry serves: Base64 over java.util.Base64; line breaks and other
// characters outside the Base64 alphabet are skipped. Malformed input throws IOException.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String source) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(source);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
