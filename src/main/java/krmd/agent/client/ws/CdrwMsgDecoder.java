/*
 * Turns the incoming text stream into JSON with agentutil and wraps it in a CdrwMessage, the type
 * that CdrwEndpoint's onMessage receives.
 */
package krmd.agent.client.ws;

import java.io.IOException;
import java.io.Reader;

import javax.websocket.DecodeException;

import krmd.agent.util.agentutil;

public class CdrwMsgDecoder extends CmdMsgDecoder<CdrwMessage> {

  @Override
  public CdrwMessage decode(Reader reader) throws DecodeException, IOException {
    return new CdrwMessage(agentutil.toJsonObject(reader));
  }
  
}
