/*
 * Parses the WebSocket text stream into JSON via agentutil and builds an EsignMessage, which
 * base64-decodes pin and xml during construction.
 */
package krmd.agent.client.ws;

import java.io.IOException;
import java.io.Reader;

import javax.websocket.DecodeException;

import krmd.agent.util.agentutil;

public class EsignMsgDecoder extends CmdMsgDecoder<EsignMessage> {

  @Override
  public EsignMessage decode(Reader reader) throws DecodeException, IOException {
    return new EsignMessage(agentutil.toJsonObject(reader));
  }
  
}
