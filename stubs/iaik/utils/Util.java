/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.utils;

import org.bouncycastle.util.encoders.Base64;

/** Helpers. */
public class Util {

    /** The Base64 encoding of the bytes. */
    public static byte[] Base64Encode(byte[] data) {
        return Base64.encode(data);
    }
}
