/*
 * Makes Certificate usable as an XML root element, built either empty for JAXB or from an existing
 * Certificate through the parent's copy constructor.
 */
package krmd.agent.servlet;

import javax.xml.bind.annotation.XmlRootElement;

import krmd.agent.dto.Certificate;

/**
 * Esya servlet cevaplarındaki sertifika.
 */
@XmlRootElement
public class KrmdCertificate extends Certificate {

    public KrmdCertificate() {
    }

    public KrmdCertificate(Certificate cert) {
        super(cert);
    }
}
