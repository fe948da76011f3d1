/*
 * Wraps the terminal list sent by the terminalList command. With access type NONE, only the
 * annotated getData list is marshalled.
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
public class KrmdTerminalPack extends BasePack<KrmdTerminal> {

    @XmlElement
    public List<KrmdTerminal> getData() {
        return data;
    }

}
