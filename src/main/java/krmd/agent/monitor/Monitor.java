/*
 * Holds one screen's number, id, position, size and primary flag as plain fields that JAXB reads
 * through field access, so unmarshalling uses the no-argument constructor Lombok adds. The other
 * constructor takes a Rectangle apart, and toJson gives the same seven values as a JSON object.
 */
package krmd.agent.monitor;

import java.awt.Rectangle;

import javax.json.Json;
import javax.json.JsonObject;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Bir ekran: sıra numarası, aygıt id değeri, sınırları ve varsayılan ekran olup olmadığı.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Getter @NoArgsConstructor
public class Monitor {

    private int nr;
    private String id;
    private int x, y, width, height;
    private boolean primary;

    /**
     * Copies the bounds field by field, so later changes to the Rectangle do not reach this
     * monitor; bounds must not be null.
     */
    public Monitor(int nr, String id, Rectangle bounds, boolean primary) {
        this.nr = nr;
        this.id = id;
        this.x = bounds.x;
        this.y = bounds.y;
        this.width = bounds.width;
        this.height = bounds.height;
        this.primary = primary;
    }

    public JsonObject toJson() {
        // id must not be null, because JsonObjectBuilder.add rejects a null String value.
        return Json.createObjectBuilder().add("nr", nr).add("id", id).add("x", x).add("y", y)
                .add("width", width).add("height", height).add("primary", primary).build();
    }
}
