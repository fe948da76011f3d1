/*
 * Printer list returned to clients. defaultPrinter stays null when the system has no default
 * printer, and the list starts empty rather than null.
 */
package krmd.agent.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

/**
 * Sistemdeki yazıcıların adları ve varsayılan yazıcı.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Getter @Setter
public class PrinterInfo {

    private String defaultPrinter;
    private List<String> printers = new ArrayList<>();
}
