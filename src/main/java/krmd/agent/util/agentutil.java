/*
 * Wraps JSON parsing and base64 conversion for the agent. Text or a Reader becomes a JsonObject,
 * with null instead of an exception on bad input, and strings or byte arrays go to and from
 * base64.
 */
package krmd.agent.util;

import cml.hash;

import java.io.Reader;
import java.io.StringReader;
import java.util.Base64;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;

/**
 * Ajanın JSON ve base64 yardımcıları.
 */
public class agentutil {

    /**
     * @return Okunan JSON nesnesi, geçerli bir JSON nesnesi değilse null.
     */
    public static JsonObject toJsonObject(Reader reader) {
        try (JsonReader json = Json.createReader(reader)) {
            // readObject also throws a JsonException subtype when the input is well-formed but not
            // an object, such as an array, so that case also returns null.
            return json.readObject();
        }
        catch (JsonException ex) {
            return null;
        }
    }

    public static JsonObject toJsonObject(String text) {
        return toJsonObject(new StringReader(text));
    }

    public static String toString(JsonObject json) {
        return json.toString();
    }

    public static String b64Decode(String b64) {
        return hash.base64Decode(b64);
    }

    public static String b64Encode(String text) {
        return hash.base64Encode(text);
    }

    public static byte[] b64Encode(byte[] buffer) {
        return Base64.getEncoder().encode(buffer);
    }

    public static byte[] b64Buffer(String b64) {
        // The MIME decoder skips line breaks and other characters outside the base64 alphabet, so
        // wrapped input decodes here, while encoding uses the basic encoder.
        return Base64.getMimeDecoder().decode(b64);
    }
}
