/*
 * Reads the WebSocket text stream into a JSON object via agentutil and builds a CoreMessage from
 * it, which then base64-decodes its own data field.
 */
package krmd.agent.client.ws;

import java.io.IOException;
import java.io.Reader;

import javax.websocket.DecodeException;

import krmd.agent.util.agentutil;

public class CoreMsgDecoder extends CmdMsgDecoder<CoreMessage> {
  
  @Override
  public CoreMessage decode(Reader reader) throws DecodeException, IOException {
    return new CoreMessage(agentutil.toJsonObject(reader));
  }
  
}
