/*
 * REST endpoints under "esign" that pass e-signature work to the esign invoker and wrap the
 * outcome in an AgentStatus. PINs arrive Base64-encoded in headers and are decoded before each
 * call, and signed output goes back Base64-encoded in the status data field. Each operation
 * catches its own errors: an AgentException is copied into the status as it is, while any other
 * exception is logged at SEVERE and then copied. Clients therefore always get a status body rather
 * than a thrown error.
 */
package krmd.agent.client.rws;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import krmd.agent.AgentException;
import krmd.agent.client.dto.CertificatePack;
import krmd.agent.client.dto.TerminalPack;
import krmd.agent.dto.AgentStatus;
import krmd.agent.util.agentutil;
import krmd.agent.util.invokers;

@Path("esign")
@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
public class EsignRes {
    //<editor-fold defaultstate="collapsed" desc="--- Variables ---">
    private static final Logger LOG = Logger.getLogger(EsignRes.class.getName());

    //</editor-fold>

    @GET
    @Path("reset")
    public AgentStatus reset() {
        // Returns a fresh status without calling the invoker.
        return new AgentStatus();
    }

    @GET
    @Path("terminal")
    public TerminalPack getTerminals() {
        TerminalPack result = new TerminalPack();
        // The pack writes only its data list, so the terminals returned here are the whole
        // response.
        result.addAll(invokers.getEsign().getTerminals());
        return result;
    }

    @GET
    @Path("certificate")
    public CertificatePack getCertificates(@HeaderParam("terminalId") String terminalId) {
        CertificatePack result = new CertificatePack();
        // terminalId comes from a header, and if the header is absent, null is passed on.
        result.addAll(invokers.getEsign().getCertificates(terminalId));
        return result;
    }

    @GET
    @Path("certificate/check")
    public AgentStatus checkCertificate(@HeaderParam("certificateId") String certId, @HeaderParam("pin") String b64Pin) {
        AgentStatus st = new AgentStatus();
        try {
            String pin = agentutil.b64Decode(b64Pin);
            // A false result leaves the status as it was constructed. The success code 0 and its
            // message are set only when the check passes.
            if (invokers.getEsign().checkCertificate(certId, pin))
                st.set(0, "Sertifika geçerli.");
        }
        catch (AgentException ex) {
            st.set(ex);
        }
        catch (Exception ex) {
            LOG.log(Level.SEVERE, "Sertifika doğrulama işleminde hata!", ex);
            st.set(ex);
        }
        return st;
    }

    @PUT
    @Path("xml/sign")
    @Consumes({MediaType.TEXT_PLAIN,MediaType.TEXT_XML})
    public AgentStatus signXml(@HeaderParam("certificateId") String certId, @HeaderParam("pin") String b64Pin, String xml) {
        AgentStatus st = new AgentStatus();
        try {
            String pin = agentutil.b64Decode(b64Pin);
            String signedXml = invokers.getEsign().signXml(certId, pin, xml);
            st.data = agentutil.b64Encode(signedXml);
        }
        catch (AgentException ex) {
            st.set(ex);
        }
        catch (Exception ex) {
            LOG.log(Level.SEVERE, "XML imzalama işleminde hata!", ex);
            st.set(ex);
        }
        return st;
    }

    @PUT
    @Path("xml/sign/doc")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public AgentStatus signXmlDoc(@HeaderParam("certificateId") String certId, @HeaderParam("pin") String b64Pin, @HeaderParam("docType") String docType, byte[] docBuffer) {
        AgentStatus st = new AgentStatus();
        try {
            String pin = agentutil.b64Decode(b64Pin);
            // The raw document bytes and the docType header go to the invoker, which returns
            // signed XML text that is then encoded the same way as in signXml.
            String signedXml = invokers.getEsign().signXmlDoc(certId, pin, docBuffer,docType);
            st.data = agentutil.b64Encode(signedXml);
        }
        catch (AgentException ex) {
            st.set(ex);
        }
        catch (Exception ex) {
            LOG.log(Level.SEVERE, "XML imzalama işleminde hata!", ex);
            st.set(ex);
        }
        return st;
    }

    @PUT
    @Path("xml/validate")
    @Consumes({MediaType.TEXT_PLAIN,MediaType.TEXT_XML})
    public AgentStatus validateXml(String signedXml) {
        AgentStatus st = new AgentStatus();
        try {
            if (invokers.getEsign().validateXml(signedXml))
                st.set(0, "XML Validasyonu başarılı.");
        }
        catch (AgentException ex) {
            st.set(ex);
        }
        catch (Exception ex) {
            LOG.log(Level.SEVERE, "XML validasyon işleminde hata!", ex);
            st.set(ex);
        }
        return st;
    }

    @PUT
    @Path("pdf/sign")
    @Consumes({MediaType.APPLICATION_OCTET_STREAM,"application/pdf"})
    public AgentStatus signPdf(@HeaderParam("certificateId") String certId, @HeaderParam("pin") String b64Pin, byte[] pdfBuffer) {
        AgentStatus st = new AgentStatus();
        try {
            String pin = agentutil.b64Decode(b64Pin);
            byte[] signedBuffer = invokers.getEsign().signPdf(certId, pin, pdfBuffer);
            // Here b64Encode works on bytes, so its result is turned into text with UTF-8 before
            // being stored in data.
            st.data = new String(agentutil.b64Encode(signedBuffer), StandardCharsets.UTF_8);
        }
        catch (AgentException ex) {
            st.set(ex);
        }
        catch (Exception ex) {
            LOG.log(Level.SEVERE, "PDF imzalama işleminde hata!", ex);
            st.set(ex);
        }
        return st;
    }

    @PUT
    @Path("pdf/validate")
    @Consumes({MediaType.APPLICATION_OCTET_STREAM,"application/pdf"})
    public AgentStatus validatePdf(byte[] signedPdfBuffer) {
        AgentStatus st = new AgentStatus();
        try {
            // Follows the same pattern as validateXml: only a true result sets code 0 and the
            // success message.
            if (invokers.getEsign().validatePdf(signedPdfBuffer))
                st.set(0, "PDF Validasyonu başarılı.");
        }
        catch (AgentException ex) {
            st.set(ex);
        }
        catch (Exception ex) {
            LOG.log(Level.SEVERE, "PDF validasyon işleminde hata!", ex);
            st.set(ex);
        }
        return st;
    }
}
