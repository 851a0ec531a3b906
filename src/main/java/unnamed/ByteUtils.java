/*
 * A helper for decoding raw bytes.
 */
package unnamed;

import java.io.IOException;

/** Byte array helpers. */
public class ByteUtils {

    /** Decodes the bytes in the given charset; an unknown charset throws. */
    public static String toText(byte[] data, String charset) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException,
        // hence the throws clause.
        return new String(data, charset);
    }
}
