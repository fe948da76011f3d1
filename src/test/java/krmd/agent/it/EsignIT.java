/*
 * Tests electronic signing through the agent's REST, WebSocket and servlet paths, using the tokens
 * configured for the server. It lists terminals and certificates and checks PINs and certificates.
 * It signs and then validates plain XML, XML carrying a document and a PDF. Each signature is
 * validated through REST or WebSocket, and changed copies must fail with their own codes.
 * DevicesIT reuses pdf() as print input.
 */
package krmd.agent.it;

import static krmd.agent.it.Agent.b64;
import static krmd.agent.it.Agent.get;
import static krmd.agent.it.Agent.json;
import static krmd.agent.it.Agent.put;
import static krmd.agent.it.Agent.request;
import static krmd.agent.it.Agent.send;
import static krmd.agent.it.Agent.unb64;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.json.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** E-signature through the token stand-ins in stubs/tokens (kart1: PIN 123456; kart2: PIN 567890, "eski" expired). */
class EsignIT {

    /**
     * A certificate id is the terminal id, a colon and the certificate name; changing either half
     * leads to -207 in the PIN check test.
     */
    static final String CERT = "kart1:imza";
    /**
     * REST and WebSocket calls take the PIN base64-encoded, while the servlet takes it plain as
     * cardpin.
     */
    static final String PIN = b64("123456");
    static final String XML = "<belge><konu>Deneme</konu></belge>";

    @BeforeAll
    static void start() throws Exception {
        Agent.start();
    }

    /**
     * Builds a one-page empty PDF in memory with PDFBox, fresh on each call.
     */
    static byte[] pdf() throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage());
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    void listsTerminalsAndCertificates() throws Exception {
        assertEquals("kart1", get("esign/terminal").getJsonArray("data").getJsonObject(0).getString("id"));
        assertEquals(2, get("esign/certificate", "terminalId", "kart2").getJsonArray("data").size());
        Agent.Peer esign = new Agent.Peer("esign");
        assertTrue(esign.send("terminals").getString("data").contains("\"kart2\""));
        assertTrue(esign.send("certificates", "terminalId", "kart1").getString("data").contains("CN=Ayse Yilmaz"));
        // Asking for certificates without a terminalId answers -203.
        assertEquals(-203, esign.send("certificates").getInt("code"));
        assertEquals(0, esign.send("terminalPlugged").getInt("code"));
        assertEquals(-21, esign.send("unknown").getInt("code"));
        // The esya servlet needs a session, so the sid from login is sent as a header.
        String sid = json(send(request("generic", "command", "login")).body()).getString("sid");
        assertTrue(send(request("esya", "command", "terminalList", "sid", sid)).body().contains("\"kart2\""));
        assertTrue(send(request("esya", "command", "signCertificates", "sid", sid, "terminalId", "kart1")).body()
                .contains("\"" + CERT + "\""));
    }

    @Test
    void checksPinIdAndValidity() throws Exception {
        // The right PIN gives 0, a wrong PIN -206, and an unknown certificate name or unknown
        // terminal both give -207.
        assertEquals(0, get("esign/certificate/check", "certificateId", CERT, "pin", PIN).getInt("code"));
        assertEquals(-206, get("esign/certificate/check", "certificateId", CERT, "pin", b64("000000")).getInt("code"));
        assertEquals(-207, get("esign/certificate/check", "certificateId", "kart1:yok", "pin", PIN).getInt("code"));
        assertEquals(-207, get("esign/certificate/check", "certificateId", "kart9:imza", "pin", PIN).getInt("code"));
        Agent.Peer esign = new Agent.Peer("esign");
        // Even with its right PIN, the expired certificate fails, with -208.
        assertEquals(-208, esign.send("checkCert", "certificateId", "kart2:eski", "pin", b64("567890")).getInt("code"));
    }

    @Test
    void signsAndValidatesXml() throws Exception {
        JsonObject st = put("esign/xml/sign", "text/xml", XML.getBytes(StandardCharsets.UTF_8), "certificateId", CERT, "pin", PIN);
        String signed = unb64(st.getString("data"));
        // SignedProperties is part of the XAdES form, so this checks that a XAdES signature was
        // made and not just any signature.
        assertTrue(signed.contains("SignedProperties"));
        assertEquals(0, put("esign/xml/validate", "text/xml", signed.getBytes(StandardCharsets.UTF_8)).getInt("code"));
        // Changing the signed content after signing makes validation answer -209.
        String changed = signed.replace("Deneme", "Degisti");
        assertEquals(-209, put("esign/xml/validate", "text/xml", changed.getBytes(StandardCharsets.UTF_8)).getInt("code"));

        Agent.Peer esign = new Agent.Peer("esign");
        // Over WebSocket both the input xml and the signed result are base64.
        String wsSigned = esign.send("signXml", "certificateId", CERT, "pin", PIN, "xml", b64(XML)).getString("data");
        assertEquals(0, esign.send("validateXml", "xml", wsSigned).getInt("code"));
        assertEquals(-209, esign.send("validateXml", "xml", b64(unb64(wsSigned).replace("Deneme", "Degisti"))).getInt("code"));

        String sid = json(send(request("generic", "command", "login")).body()).getString("sid");
        // The servlet takes the XML as the PUT body, the certificate as certId and the PIN
        // unencoded. It answers the signed XML, also unencoded, in detail, which REST validation
        // then accepts.
        JsonObject servlet = json(send(request("esya", "command", "signXADES_BES", "sid", sid, "certId", CERT, "cardpin", "123456")
                .PUT(HttpRequest.BodyPublishers.ofString(XML))).body());
        assertEquals(0, put("esign/xml/validate", "text/xml", servlet.getString("detail").getBytes(StandardCharsets.UTF_8)).getInt("code"));
    }

    @Test
    void signsDocumentInsideSignature() throws Exception {
        byte[] doc = "Imzalanacak metin".getBytes(StandardCharsets.UTF_8);
        // The document goes as the raw body, and docType ends up as the MimeType attribute of the
        // signed XML.
        String signed = unb64(put("esign/xml/sign/doc", "application/octet-stream", doc,
                "certificateId", CERT, "pin", PIN, "docType", "text/plain").getString("data"));
        assertTrue(signed.contains("MimeType=\"text/plain\""));
        // The document is carried inside the signature as its base64 text.
        assertTrue(signed.contains(Base64.getEncoder().encodeToString(doc)));
        assertEquals(0, put("esign/xml/validate", "text/xml", signed.getBytes(StandardCharsets.UTF_8)).getInt("code"));
        Agent.Peer esign = new Agent.Peer("esign");
        // Without docType the WebSocket call answers -211; with it, the same document is signed.
        assertEquals(-211, esign.send("signXmlDoc", "certificateId", CERT, "pin", PIN, "doc", b64("x")).getInt("code"));
        assertEquals(0, esign.send("signXmlDoc", "certificateId", CERT, "pin", PIN, "doc", b64("x"), "docType", "text/plain").getInt("code"));
    }

    @Test
    void signsAndValidatesPdf() throws Exception {
        byte[] pdf = pdf();
        byte[] signed = Base64.getDecoder().decode(put("esign/pdf/sign", "application/pdf", pdf,
                "certificateId", CERT, "pin", PIN).getString("data"));
        assertEquals(0, put("esign/pdf/validate", "application/pdf", signed).getInt("code"));
        // An unsigned PDF answers -230 instead of 0.
        assertEquals(-230, put("esign/pdf/validate", "application/pdf", pdf).getInt("code"));
        byte[] changed = signed.clone();
        // ISO-8859-1 maps each byte to one char, so the string index is the byte offset. If
        // "/MediaBox" starts at 500, byte 501 becomes 'X' and gives "/XediaBox", which changes the
        // signed file and makes validation answer -231.
        int page = new String(changed, StandardCharsets.ISO_8859_1).indexOf("/MediaBox");
        changed[page + 1] = 'X';
        assertEquals(-231, put("esign/pdf/validate", "application/pdf", changed).getInt("code"));

        Agent.Peer esign = new Agent.Peer("esign");
        // WebSocket takes and returns the PDF as base64 strings, so the signed result goes back to
        // validatePdf without decoding.
        String wsSigned = esign.send("signPdf", "certificateId", CERT, "pin", PIN, "pdf", Base64.getEncoder().encodeToString(pdf)).getString("data");
        assertEquals(0, esign.send("validatePdf", "pdf", wsSigned).getInt("code"));
    }
}
