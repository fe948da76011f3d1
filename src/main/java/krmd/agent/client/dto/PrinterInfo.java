/*
 * Client-side copy of printer details that can be built from the krmd.agent.dto.PrinterInfo type
 * and written as JSON. Field access means both fields are serialized directly, and Lombok adds the
 * accessors.
 */
package krmd.agent.client.dto;

import cml.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Data
public class PrinterInfo {

    //<editor-fold defaultstate="collapsed" desc="--- Variables ---">
    private String defaultPrinter;
    /**
     * Starts empty, so the copy constructor can append to it and a null source still gives an
     * empty list.
     */
    private List<Printer> printers = new ArrayList<Printer>();

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Initialization & Destruction ---">
    public PrinterInfo() {
    }

    public PrinterInfo(krmd.agent.dto.PrinterInfo inf) {
        this();

        // A null source leaves defaultPrinter null and printers empty.
        if (inf == null) return;

        defaultPrinter = inf.getDefaultPrinter();
        inf.getPrinters().forEach(p -> printers.add(new Printer(p)));
    }

    //</editor-fold>

    public String getJsonText() {
        try {
            return utils.jsonMarshall(this);
        }
        catch (JAXBException ex) {
            Logger.getLogger(krmd.agent.dto.PrinterInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only when marshalling throws, so callers get null instead of text.
        return null;
    }

}
