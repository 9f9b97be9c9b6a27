// Stand-in for the "Decoder" Base64 jar (a copy of the JDK's old sun.misc.BASE64Encoder under the
// package Decoder), which no registry serves: Base64 over java.util.Base64, in lines of 76
// characters separated by "\n" as the old encoder wrote them.
package Decoder;

import java.nio.charset.Charset;
import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] source) {
		return new String(Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(source), Charset.forName("US-ASCII"));
	}
}
