/*
 * Reads print options from JSON; a missing printer stays null, and missing copies defaults to 1.
 */
package krmd.agent.dto;

import javax.json.JsonObject;

import lombok.Getter;
import lombok.ToString;

/**
 * Yazdırma seçenekleri: yazıcı adı (boşsa varsayılan yazıcı) ve kopya sayısı.
 */
@Getter @ToString
public class PrintOptions {

    private final String printer;
    private final int copies;

    public PrintOptions(JsonObject json) {
        printer = json.getString("printer", null);
        copies = json.getInt("copies", 1);
    }
}
