/*
 * WebSocket endpoint at /esign for electronic signature work: it receives EsignMessage objects,
 * logs the command, dispatches to a private handler and returns that handler's AgentStatus for
 * StatusEncoder to encode. Each handler checks its inputs in a fixed order, calls the esign
 * invoker, and maps failures onto the status. An AgentException is copied as is, while any other
 * exception is first logged as SEVERE. Signed XML is returned base64 encoded, and PDFs travel
 * base64 encoded in both directions. Sessions are tracked in a class-wide synchronized set tagged
 * with the aid value.
 */
package krmd.agent.client.ws;

import cml.hash;
import cml.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.logging.Level;

import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;
import javax.websocket.EncodeException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import krmd.agent.AgentException;
import krmd.agent.dto.AgentStatus;
import krmd.agent.dto.Certificate;
import krmd.agent.dto.Terminal;
import krmd.agent.hlp.LogInvokerIntf;
import krmd.agent.util.agentutil;
import krmd.agent.util.invokers;

import org.apache.commons.lang3.StringUtils;

/**
 * As an EJB singleton with a READ lock, the container lets several onMessage calls run on this
 * single instance at the same time.
 */
@Singleton
@Lock(LockType.READ)
@ServerEndpoint(value = "/esign", encoders = {StatusEncoder.class}, decoders = {EsignMsgDecoder.class})
public class EsignEndpoint {

  static private final LogInvokerIntf LOG = invokers.getLog();
  static private final Set<Session> peers = Collections.synchronizedSet(new HashSet<Session>());
  private Session peer;

  @OnOpen
  public void onOpen(@PathParam("aid") String aid, Session peer) {
    peers.add(peer);
    peer.getUserProperties().put("aid", aid);
  }

  @OnClose
  public void onClose(@PathParam("aid") String aid, Session peer) {
    peers.remove(peer);
  }

  @OnMessage
  public AgentStatus onMessage(Session peer, EsignMessage msg) throws IOException, EncodeException {
    this.peer = peer;
    // Built with 0, so a null message or an empty command returns it without a command name. Every
    // handled command below replaces it through set with the handler's own status.
    AgentStatus st = new AgentStatus(0);
    if(msg == null)
      return st;
    String cmd = msg.getCommand();
    if(utils.isempty(cmd))
      return st;
    
    st.command = cmd;
    
    LOG.log(Level.INFO, "E-Imza servisi komut={0}", cmd);
    
    switch(cmd) {
      case "terminals": {
        st.set(getTerminals());
      } break;
      case "certificates": {
        st.set(getCertificates(msg.getTerminalId()));
      } break;
      case "checkCert": {
        st.set(checkCertificate(msg.getCertificateId(), msg.getPin()));
      } break;
      case "signXml": {
        st.set(signXml(msg.getCertificateId(), msg.getPin(), msg.getXml()));
      } break;
      case "signXmlDoc": {
        st.set(signXmlDoc(msg.getCertificateId(), msg.getPin(), msg.getDoc(), msg.getDocType())); 
      } break;  
      case "validateXml": {
        st.set(validateXml(msg.getXml()));
      } break;
      case "signPdf": {
        st.set(signPdf(msg.getCertificateId(), msg.getPin(), msg.getPdf()));
      } break;
      case "validatePdf": {
        st.set(validatePdf(msg.getPdf()));
      } break;
      case "terminalPlugged": {
        st.set(checkTerminal());
      } break;
      // restart, cacheOn and cacheOff are accepted but do nothing, so they answer with the initial
      // status plus the command name.
      case "restart": {
      } break;
      case "cacheOn": {
      } break;
      case "cacheOff":{
      } break;
      default: {
        st.set(-21);
      }
    }
    return st;
  }

  // Copies the invoker's list so that a null result acts as empty. With no terminals, data stays
  // unset; otherwise each terminal's JSON is joined into one array string, so two terminals give
  // "[{...},{...}]".
  private AgentStatus getTerminals() {
    AgentStatus st = new AgentStatus();
    List<Terminal> terminals = new ArrayList<>();
    List<Terminal> tmp = invokers.getEsign().getTerminals();
    if(tmp != null)
      terminals.addAll(tmp);
    if(!terminals.isEmpty()) {
      StringJoiner sj = new StringJoiner(",", "[", "]");
      terminals.forEach(trm -> sj.add(agentutil.toString(trm.toJson())));
      st.data = sj.toString();
    }
    return st;
  }

  private AgentStatus getCertificates(String terminalId) {
    AgentStatus st = new AgentStatus();
    // A blank terminal id stops here with -203 before the invoker is called; null, empty and
    // whitespace-only values all count as blank.
    if(StringUtils.isBlank(terminalId)) {
      st.setCode(-203);
      st.setDetail("Termina Id boş gönderildi.");
      return st;
    }
    List<Certificate> certs = new ArrayList<>();
    List<Certificate> tmp = invokers.getEsign().getCertificates(terminalId);
    if(tmp != null)
      certs.addAll(tmp);
    if(!certs.isEmpty()) {
      StringJoiner sj = new StringJoiner(",", "[", "]");
      certs.forEach(cert -> sj.add(agentutil.toString(cert.toJson())));
      st.data = sj.toString();
    }
    return st;
  }

  // Passes the id and pin through without blank checks, so empty values reach the invoker; only a
  // thrown exception changes the default status.
  private AgentStatus checkCertificate(String certId, String pin) {
    AgentStatus st = new AgentStatus();
    try {
      invokers.getEsign().checkCertificate(certId, pin);
    } catch (AgentException ex) {
      st.set(ex);
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, "Sertifika doğrulama işleminde hata!", ex);
      st.set(ex);
    }
    return st;
  }

  private AgentStatus signXml(String certificateId, String pin, String xml) {
    AgentStatus st = new AgentStatus();
    // Checks run in the order certificate id (-203), pin (-205), xml (-204), and the first blank
    // one decides the code. For example, a present id with an empty pin returns -205 even if xml
    // is also empty. A pin or xml that failed base64 decoding in EsignMessage arrives as null and
    // is rejected here.
    if(StringUtils.isBlank(certificateId)) {
      st.setCode(-203);
      st.setDetail("Sertifika Id boş gönderildi.");
      return st;
    }
    if(StringUtils.isBlank(pin)) {
      st.setCode(-205);
      st.setDetail("Pin boş gönderildi.");
      return st;
    }
    if(StringUtils.isBlank(xml)) {
      st.setCode(-204);
      st.setDetail("XML boş gönderildi.");
      return st;
    }
    // Timing covers only the signing call and its error handling, and it is logged whether signing
    // succeeded or failed.
    Date start = new Date(); long diff;
    try {
      String signedXml = invokers.getEsign().signXml(certificateId, pin, xml);
      // The signed XML goes back base64 encoded, matching how the xml input arrived.
      st.data = hash.base64Encode(signedXml);
    } catch (AgentException ex) {
      st.set(ex);
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, "XML imzalama işleminde hata!", ex);
      st.set(ex);
    }
    Date end = new Date();
    diff = end.getTime() - start.getTime();
    LOG.log(Level.INFO, "Imzalama suresi {0} ms" , diff);
    return st;
  }

  private AgentStatus validateXml(String signedXml) {
    AgentStatus st = new AgentStatus();
    if(StringUtils.isBlank(signedXml)) {
      st.setCode(-204);
      st.setDetail("XML boş gönderildi.");
      return st;
    }
    try {
      // A false result leaves the status from the no-argument constructor, so only this set marks
      // a positive validation.
      if(invokers.getEsign().validateXml(signedXml))
        st.set(0, "XML validasyonu başarılı.");
    } catch (AgentException ex) {
      st.set(ex);
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, "XML validasyon işleminde hata!", ex);
      st.set(ex);
    }
    return st;
  }

  private AgentStatus signXmlDoc(String certificateId, String pin, String docBase64, String docType) {
    AgentStatus st = new AgentStatus();
    if(StringUtils.isBlank(certificateId)) {
      st.setCode(-203);
      st.setDetail("Sertifika Id boş gönderildi.");
      return st;
    }
    if(StringUtils.isBlank(pin)) {
      st.setCode(-205);
      st.setDetail("Pin boş gönderildi.");
      return st;
    }
    // docBase64 is still base64 text from the message and is turned into bytes only inside the
    // try, so a decoding exception is caught and logged like a signing failure.
    if(StringUtils.isBlank(docBase64)) {
      st.setCode(-210);
      st.setDetail("Doc parametresi boş gönderildi. Bu parametreye imzalanacak dokümanı base64 string şeklinde gönderin. docType parametresi ile doküman mime type'ı belirtilmek zorundadır!");
      return st;
    }
    // docType is required and passed to signXmlDoc as given; it is also placed at the start of the
    // error log text.
    if(StringUtils.isBlank(docType)) {
      st.setCode(-211);
      st.setDetail("signXmlDoc metodu kullanıldığında, doc parametresinde gönderilen dokümanın MimeType ını belirtmek zorundasınız! örn: application/pdf, text/plain vb...");
      return st;
    }
    Date start = new Date(); long diff;
    try {
      byte[] docBuffer = agentutil.b64Buffer(docBase64);
      String signedXml = invokers.getEsign().signXmlDoc(certificateId, pin, docBuffer, docType);
      st.data = hash.base64Encode(signedXml);
    } catch (AgentException ex) {
      st.set(ex);
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, docType + " doküman imzalama işleminde hata!", ex);
      st.set(ex);
    }
    Date end = new Date();
    diff = end.getTime() - start.getTime();
    LOG.log(Level.INFO, "Imzalama suresi {0} ms", diff);
    return st;
  }

  private AgentStatus signPdf(String certificateId, String pin, String pdf) {
    AgentStatus st = new AgentStatus();
    if(StringUtils.isBlank(certificateId)) {
      st.setCode(-203);
      st.setDetail("Sertifika Id boş gönderildi.");
      return st;
    }
    if(StringUtils.isBlank(pin)) {
      st.setCode(-205);
      st.setDetail("Pin boş gönderildi.");
      return st;
    }
    // An empty PDF gets -229 where empty XML gets -204, and validatePdf reuses -229 for an empty
    // signed PDF.
    if(StringUtils.isBlank(pdf)) {
      st.setCode(-229);
      st.setDetail("PDF boş gönderildi.");
      return st;
    }
    Date start = new Date(); long diff;
    try {
      byte[] pdfBuffer = agentutil.b64Buffer(pdf);
      byte[] signedBuffer = invokers.getEsign().signPdf(certificateId, pin, pdfBuffer);
      // The signed bytes are base64 encoded and read as UTF-8 text to fill the data field.
      st.data = new String(agentutil.b64Encode(signedBuffer), StandardCharsets.UTF_8);
    } catch (AgentException ex) {
      st.set(ex);
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, "PDF imzalama işleminde hata!", ex);
      st.set(ex);
    }
    Date end = new Date();
    diff = end.getTime() - start.getTime();
    LOG.log(Level.INFO, "Imzalama suresi {0} ms", diff);
    return st;
  }

  private AgentStatus validatePdf(String signedPdf) {
    AgentStatus st = new AgentStatus();
    if(StringUtils.isBlank(signedPdf)) {
      st.setCode(-229);
      st.setDetail("PDF boş gönderildi.");
      return st;
    }
    try {
      // Decoding happens inside the try, so an exception from malformed base64 ends in the generic
      // branch with a SEVERE log.
      byte[] pdfBuffer = agentutil.b64Buffer(signedPdf);
      if(invokers.getEsign().validatePdf(pdfBuffer))
        st.set(0, "PDF validasyonu başarılı.");
    } catch (AgentException ex) {
      st.set(ex);
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, "PDF validasyon işleminde hata!", ex);
      st.set(ex);
    }
    return st;
  }
  
  // Only a missing terminal changes the status, setting it to -200; a plugged terminal returns the
  // default.
  private AgentStatus checkTerminal() {
    AgentStatus st = new AgentStatus();
    if (!invokers.getEsign().terminalPlugged())
      st.set(-200);
    return st;
  }
}
