/*
 * Card reader identified by id and display name. EsignInvoker builds one for each token file, with
 * the file name without its suffix as the id.
 */
package krmd.agent.dto;

import javax.json.Json;
import javax.json.JsonObject;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * E-imza kart okuyucusu (terminal).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Getter @NoArgsConstructor
public class Terminal {

    private String id;
    private String name;

    public Terminal(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public JsonObject toJson() {
        // Both fields must be set, because the JSON builder throws on a null value, so an instance
        // made with the no-arg constructor fails here.
        return Json.createObjectBuilder().add("id", id).add("name", name).build();
    }
}
