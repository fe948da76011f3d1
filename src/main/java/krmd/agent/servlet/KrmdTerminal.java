/*
 * Makes Terminal usable as an XML root element; the copying constructor keeps only the source's id
 * and name.
 */
package krmd.agent.servlet;

import javax.xml.bind.annotation.XmlRootElement;

import krmd.agent.dto.Terminal;

/**
 * Esya servlet cevaplarındaki terminal.
 */
@XmlRootElement
public class KrmdTerminal extends Terminal {

    public KrmdTerminal() {
    }

    public KrmdTerminal(Terminal trm) {
        super(trm.getId(), trm.getName());
    }
}
