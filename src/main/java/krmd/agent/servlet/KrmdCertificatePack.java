/*
 * Wraps the certificate list sent by the signCertificates command. With access type NONE, JAXB
 * binds only the annotated getData getter, which exposes the list held by BasePack.
 */
package krmd.agent.servlet;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import krmd.agent.dto.BasePack;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class KrmdCertificatePack extends BasePack<KrmdCertificate> {

    @XmlElement
    public List<KrmdCertificate> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "KrmdCertificatePack()";
    }
}
