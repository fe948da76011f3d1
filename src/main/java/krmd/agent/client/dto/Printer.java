/*
 * JAXB-serializable holder for one printer name, with field access and Lombok accessors, equality
 * and a no-arg constructor.
 */
package krmd.agent.client.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Data;
import lombok.NoArgsConstructor;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
@NoArgsConstructor
public class Printer {

    private String name;

    public Printer(String name) {
        this.name = name;
    }

}
