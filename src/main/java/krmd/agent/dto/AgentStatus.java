/*
 * Response status that adds the command it answers and a string payload to the code and detail. It
 * can be built from JSON, filled from a sub-operation's result, and written back as compact JSON
 * text.
 */
package krmd.agent.dto;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

/**
 * Servis cevabı: durum kodu ve açıklaması, komut ve veri.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Getter @Setter
public class AgentStatus extends Status {

    public String command;
    public String data;

    public AgentStatus() {
    }

    public AgentStatus(int code) {
        super(code);
    }

    /**
     * A missing code reads as 0 (success), and the other missing keys stay null.
     */
    public AgentStatus(JsonObject json) {
        code = json.getInt("code", 0);
        detail = json.getString("detail", null);
        command = json.getString("command", null);
        data = json.getString("data", null);
    }

    /**
     * Alt işlemin sonucunu (kod, açıklama, veri) bu cevaba aktarır.
     */
    public void set(AgentStatus st) {
        code = st.code;
        detail = st.detail;
        data = st.data;
    }

    public String asJsonText() {
        // code is always written. Null fields are left out, because the JSON builder rejects a
        // null string value.
        JsonObjectBuilder json = Json.createObjectBuilder().add("code", code);
        if (detail != null)
            json.add("detail", detail);
        if (command != null)
            json.add("command", command);
        if (data != null)
            json.add("data", data);
        return json.build().toString();
    }
}
