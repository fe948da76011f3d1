/*
 * Common base for this package's text-stream decoders, giving empty init and destroy so each
 * subclass only implements decode for its message type.
 */
package krmd.agent.client.ws;

import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

public abstract class CmdMsgDecoder<T extends CmdMessage> implements Decoder.TextStream<T> {

  @Override
  public void init(EndpointConfig config) {
  }

  @Override
  public void destroy() {
  }
  
}
