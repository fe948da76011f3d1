/*
 * Has the same shape as CertificatePack, but for terminals. Access type NONE means only the
 * annotated getData getter is written, so the inherited list filled by EsignRes.getTerminals is
 * the whole payload.
 */
package krmd.agent.client.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import krmd.agent.dto.BasePack;
import krmd.agent.dto.Terminal;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class TerminalPack extends BasePack<Terminal> {

    //<editor-fold defaultstate="collapsed" desc="--- Getters/Setters ---">
    @XmlElement
    public List<Terminal> getData() {
        return data;
    }

    //</editor-fold>

}
