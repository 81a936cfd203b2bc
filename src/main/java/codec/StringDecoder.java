package codec;

import java.nio.charset.StandardCharsets;

/**
 * Turns the byte arrays of the hidden strings back into text. No key is applied: the bytes are
 * read as UTF-8 as they are.
 */
public class StringDecoder {

    public static String decode(byte[] data, byte[] key) {
        if (data == null) {
            return "";
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
