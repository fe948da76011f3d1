/*
 * Lombok generates the accessors, equals/hashCode, and a toString that includes CmdMessage's
 * fields. The constructor reads every field from JSON, keeping pdf and doc as base64 text for the
 * endpoint but decoding pin and xml here.
 */
package krmd.agent.client.ws;

import javax.json.JsonObject;

import krmd.agent.util.agentutil;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * EIMZA WS Mesaj paketleri bu sinifla modellenir
 */
@Data @ToString(callSuper = true) @NoArgsConstructor
public class EsignMessage extends CmdMessage {

  private String terminalId, certificateId, pin, xml, pdf, doc, docType;

  public EsignMessage(JsonObject json) {
    super(json);
    terminalId = json.getString("terminalId", null);
    certificateId = json.getString("certificateId", null);
    pin = json.getString("pin", null);
    pdf = json.getString("pdf", null);
    doc = json.getString("doc", null);
    docType = json.getString("docType", null);
    // A pin or xml that is not valid base64 becomes null instead of failing the decode, so
    // EsignEndpoint reports it as blank.
    try {
      if(pin != null)
        pin = agentutil.b64Decode(pin);
    } catch (Exception ex) {
      pin = null;
    }
    xml = json.getString("xml", null);
    try {
      if(xml != null)
        xml = agentutil.b64Decode(xml);
    } catch (Exception ex) {
      xml = null;
    }
  }
  
}
