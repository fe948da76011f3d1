/*
 * Serves the /esya endpoint, which lists terminals, lists certificates and signs XML for the
 * signXADES_BES command, all through the component returned by invokers.getEsign(). Every GET and
 * PUT first checks the sid header against SessionManager, so a client must log in through
 * GenericServlet before calling here. Commands that are not matched fall back to BaseServlet.
 * Results are wrapped in pack or Status objects and sent as JSON.
 */
package krmd.agent.servlet;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;

import krmd.agent.AgentException;
import krmd.agent.client.CommonService;
import krmd.agent.dto.Certificate;
import krmd.agent.dto.Status;
import krmd.agent.dto.Terminal;
import krmd.agent.util.invokers;

@WebServlet(name = "EsyaServlet", urlPatterns = {"/esya"},
        initParams = {
            @WebInitParam(name = "Name", value = "Value")})
public class EsyaServlet extends BaseServlet {

    private static final long serialVersionUID = -3827549487572637140L;

    @EJB
    private CommonService comSvc;

    @EJB
    private SessionManager sesMgr;

    @Override
    protected void doGetCommand() throws IOException {
        // Runs before any command, including test, so without a sid known to SessionManager every
        // GET here is answered with 405.
        if (!sesMgr.checkSession(getSid())) {
            error();
            return;
        }
        switch (command) {
            case "version":
                jsonOk(comSvc.getVersion());
                break;
            case "terminalList":
                sendTerminals();
                break;
            case "signCertificates":
                sendCertificates();
                break;
            default:
                super.doGetCommand();
        }
    }

    @Override
    protected void doPutCommand() throws IOException {
        if (!sesMgr.checkSession(getSid())) {
            error();
            return;
        }
        switch (command) {
            case "signXADES_BES":
                signXml();
                break;
            default:
                super.doPutCommand();
        }
    }

    private void sendTerminals() throws IOException {
        // Each terminal is wrapped in KrmdTerminal so that the pack can be marshalled to JSON.
        List<Terminal> terminals = invokers.getEsign().getTerminals();
        KrmdTerminalPack pck = new KrmdTerminalPack();
        terminals.forEach((trm)
                -> {
            pck.add(new KrmdTerminal(trm));
        });
        jsonOk(pck);
    }

    private void sendCertificates() throws IOException {
        // Passed on unchanged; it is null when the header is absent or empty.
        String termId = getHeader("terminalId");
        KrmdCertificatePack pck = new KrmdCertificatePack();
        List<Certificate> certificates = invokers.getEsign().getCertificates(termId);
        certificates.forEach((cert)
                -> {
            pck.add(new KrmdCertificate(cert));
        });
        jsonOk(pck);
    }

    private void signXml() throws IOException {
        String certId = getHeader("certId");
        String pin = getHeader("cardpin");
        String xml = contentAsString();
        // A fresh Status is sent on both paths. On success, detail holds the signer's result; on
        // AgentException, st.set records the failure. Either way the client gets a JSON body
        // rather than an error status.
        Status st = new Status();
        try {
            st.detail = invokers.getEsign().signXml(certId, pin, xml);
        } catch (AgentException ex) {
            Logger.getLogger(EsyaServlet.class.getName()).log(Level.SEVERE, null, ex);
            st.set(ex);
        }
        jsonOk(st);
    }
}
