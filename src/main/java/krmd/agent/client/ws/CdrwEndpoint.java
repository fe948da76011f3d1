/*
 * WebSocket server endpoint at /cdrw. It takes decoded CdrwMessage objects, runs the writeIso
 * command through the cdrw invoker, and returns an AgentStatus that StatusEncoder turns into the
 * reply text. Opened sessions are kept in a class-wide set, tagged with the aid path parameter,
 * and removed on close.
 */
package krmd.agent.client.ws;

import cml.utils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.websocket.EncodeException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import krmd.agent.dto.AgentStatus;
import krmd.agent.util.invokers;

@ServerEndpoint(value = "/cdrw", encoders = {StatusEncoder.class}, decoders = {CdrwMsgDecoder.class})
public class CdrwEndpoint {
  
  // Shared by every instance of the endpoint, so it is wrapped as a synchronized set; add and
  // remove come from different connection callbacks.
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
  public AgentStatus onMessage(Session peer, CdrwMessage msg) throws IOException, EncodeException {
    this.peer = peer;
    // Starts at -21, the same code used for an unknown command, so a null message or an empty
    // command returns -21 with no command name filled in.
    AgentStatus st = new AgentStatus(-21);
    if(msg == null)
      return st;
    String cmd = msg.getCommand(); 
    if(utils.isempty(cmd))
      return st;
    st.command = cmd;
    switch (cmd) {
      case "writeIso": {
        st.set(invokers.getCdrw().writeIso(msg.getJobName(), msg.getIsoUrl()));
      } break;
      default: {
        st.set(-21);
      }
    }
    return st;
  }
  
}
