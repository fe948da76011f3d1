/*
 * Prints through javax.print. getPrinters lists the services; printPdf renders pages with PDFBox
 * through a PrinterJob, while printJpg and printRaw send the bytes as a DocFlavor straight to the
 * service. All print methods pick the printer and copy count from the options through service and
 * copies. Failures are returned as AgentStatus codes instead of thrown: -301 for a missing
 * printer, -302 for an unreadable or unsupported format, and -1 for other errors.
 */
package krmd.agent.hlp;

import cml.utils;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

import krmd.agent.AgentException;
import krmd.agent.dto.AgentStatus;
import krmd.agent.dto.PrintOptions;
import krmd.agent.dto.PrinterInfo;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Yazdırma servisi: javax.print yazıcıları; PDF, PDFBox ile, JPEG ve ham veri doğrudan yazıcıya gönderilir.
 */
public class PrintInvoker {

    public PrinterInfo getPrinters() {
        PrinterInfo inf = new PrinterInfo();
        PrintService def = PrintServiceLookup.lookupDefaultPrintService();
        // With no default printer, defaultPrinter stays null while the list can still hold
        // printers.
        if (def != null)
            inf.setDefaultPrinter(def.getName());
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null))
            inf.getPrinters().add(ps.getName());
        return inf;
    }

    /**
     * Seçeneklerde adı verilen yazıcı, ad verilmemişse varsayılan yazıcı.
     */
    private static PrintService service(PrintOptions options) throws AgentException {
        // Null options select the default printer, the same as an empty name.
        String name = options == null ? null : options.getPrinter();
        if (utils.isempty(name)) {
            PrintService def = PrintServiceLookup.lookupDefaultPrintService();
            if (def == null)
                throw new AgentException(-301, "Varsayılan yazıcı yok.");
            return def;
        }
        // The name must match exactly, case included; the first matching service is used.
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null))
            if (name.equals(ps.getName()))
                return ps;
        throw new AgentException(-301, "Yazıcı bulunamadı: " + name);
    }

    private static int copies(PrintOptions options) {
        // The count is used as given; PrintOptions defaults it to 1 only when the JSON lacks the
        // key.
        return options == null ? 1 : options.getCopies();
    }

    public AgentStatus printPdf(PrintOptions options, byte[] buffer) {
        AgentStatus st = new AgentStatus();
        // A PDF that fails to load, like any other non-agent error, is reported as -1 through
        // st.set.
        try (PDDocument doc = Loader.loadPDF(buffer)) {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(service(options));
            job.setPageable(new PDFPageable(doc));
            job.setCopies(copies(options));
            job.print();
        }
        catch (Exception ex) {
            st.set(ex);
        }
        return st;
    }

    public AgentStatus printJpg(PrintOptions options, byte[] buffer) {
        // The status starts at -302 so that every path that does not print returns that code with
        // a detail.
        AgentStatus st = new AgentStatus(-302);
        try {
            // ImageIO.read returns null when no reader recognizes the bytes; the decode only
            // serves as a check, and the original bytes are what gets sent.
            if (ImageIO.read(new ByteArrayInputStream(buffer)) != null)
                return print(options, buffer, DocFlavor.BYTE_ARRAY.JPEG);
            st.setDetail("JPEG okunamadı.");
        }
        catch (IOException ex) {
            st.setDetail(ex.getMessage());
        }
        return st;
    }

    public AgentStatus printRaw(PrintOptions options, byte[] buffer) {
        // AUTOSENSE leaves it to the print service to detect the format of the bytes.
        return print(options, buffer, DocFlavor.BYTE_ARRAY.AUTOSENSE);
    }

    private static AgentStatus print(PrintOptions options, byte[] buffer, DocFlavor flavor) {
        AgentStatus st = new AgentStatus();
        try {
            PrintService ps = service(options);
            // The flavor is checked before a job is created, so an unsupported format gives -302
            // instead of a print-time exception.
            if (!ps.isDocFlavorSupported(flavor))
                throw new AgentException(-302, ps.getName() + " yazıcısı bu biçimi desteklemiyor: " + flavor.getMimeType());
            PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
            // The Copies attribute rejects values below 1 with IllegalArgumentException, so copies
            // of 0 is reported as -1.
            attrs.add(new Copies(copies(options)));
            ps.createPrintJob().print(new SimpleDoc(buffer, flavor, null), attrs);
        }
        catch (Exception ex) {
            st.set(ex);
        }
        return st;
    }
}
