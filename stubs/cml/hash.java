/*
 * Stand-in for the maker's common library (cml), which can't be had: base64 of UTF-8 text.
 */
package cml;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class hash {

    public static String base64Encode(String text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String base64Decode(String b64) {
        return b64 == null ? null : new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
    }
}
