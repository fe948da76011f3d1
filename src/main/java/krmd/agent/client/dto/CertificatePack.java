/*
 * JAXB wrapper that lists certificates for the esign endpoint. Access type NONE means only the
 * annotated getData getter is written, so the inherited data list is the whole payload.
 */
package krmd.agent.client.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import krmd.agent.dto.BasePack;
import krmd.agent.dto.Certificate;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class CertificatePack extends BasePack<Certificate> {

    //<editor-fold defaultstate="collapsed" desc="--- Getters & Setters">
    @XmlElement
    public List<Certificate> getData() {
        return data;
    }

    //</editor-fold>

}
