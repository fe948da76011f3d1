/*
 * Description of one card certificate: its terminal, subject and issuer names, serial, and
 * validity dates as strings, readable only through getters. Subclasses can copy an instance, and
 * it can be turned into a JSON object.
 */
package krmd.agent.dto;

import javax.json.Json;
import javax.json.JsonObject;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Terminaldeki kartın bir sertifikası. Id, terminalin id değerini de içerir ("terminalId:alias").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Getter @NoArgsConstructor @AllArgsConstructor
public class Certificate {

    private String id;
    private String terminalId;
    private String subject;
    private String issuer;
    private String serialNumber;
    private String validFrom;
    private String validTo;

    /**
     * Copy constructor for subclasses; it hands every field to the Lombok all-args constructor in
     * declaration order.
     */
    protected Certificate(Certificate cert) {
        this(cert.id, cert.terminalId, cert.subject, cert.issuer, cert.serialNumber, cert.validFrom, cert.validTo);
    }

    public JsonObject toJson() {
        // Every field must be non-null, because the JSON builder throws on a null string value, so
        // an instance made with the no-arg constructor cannot be converted.
        return Json.createObjectBuilder().add("id", id).add("terminalId", terminalId).add("subject", subject)
                .add("issuer", issuer).add("serialNumber", serialNumber).add("validFrom", validFrom)
                .add("validTo", validTo).build();
    }
}
