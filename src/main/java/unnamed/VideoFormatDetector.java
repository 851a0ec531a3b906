/*
 * Reads exactly the first 12 bytes of a file and compares them with fixed container signatures. A
 * match returns a VideoFormatInfo holding one FORMAT_ code, and no match returns null. isSupported
 * then narrows those codes to the ones the platform player reads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Tells a video file's container from its first bytes, as the platform's hidden media file table
 * does from the name.
 */
public class VideoFormatDetector {

    public static final int FORMAT_MP4 = 1, FORMAT_3GP = 2, FORMAT_MATROSKA = 3, FORMAT_AVI = 4,
            FORMAT_ASF = 5, FORMAT_FLV = 6;

    public static class VideoFormatInfo {
        public int format;

        public VideoFormatInfo(int format) {
            this.format = format;
        }
    }

    /** Null when the signature is no known video container; a file shorter than 12 bytes throws. */
    public static VideoFormatInfo detect(String path) throws IOException {
        byte[] head = new byte[12];
        // readFully throws EOFException when fewer than 12 bytes exist; the finally block closes
        // the stream either way.
        DataInputStream in = new DataInputStream(new FileInputStream(path));
        try {
            in.readFully(head);
        } finally {
            in.close();
        }
        // ISO-8859-1 maps each byte to the char of the same value, so byte signatures compare as
        // strings byte for byte.
        String s = new String(head, "ISO-8859-1");
        // Offset 4 holds the box type ftyp; a brand at offset 8 starting with 3g gives 3GP, and
        // any other brand gives MP4.
        if (s.startsWith("ftyp", 4))
            return new VideoFormatInfo(s.startsWith("3g", 8) ? FORMAT_3GP : FORMAT_MP4);
        if (s.startsWith("\u001aE\u00df\u00a3"))
            return new VideoFormatInfo(FORMAT_MATROSKA);
        // Both checks must hold, since RIFF at offset 0 also starts other RIFF files, and only AVI
        // at offset 8 marks this container.
        if (s.startsWith("RIFF") && s.startsWith("AVI ", 8))
            return new VideoFormatInfo(FORMAT_AVI);
        if (s.startsWith("0&\u00b2u"))
            return new VideoFormatInfo(FORMAT_ASF);
        if (s.startsWith("FLV"))
            return new VideoFormatInfo(FORMAT_FLV);
        return null;
    }

    /** The containers Android's player reads: MP4, 3GP and Matroska/WebM. */
    public static boolean isSupported(int format) {
        return format == FORMAT_MP4 || format == FORMAT_3GP || format == FORMAT_MATROSKA;
    }
}
