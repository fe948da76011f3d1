/*
 * Serves the /localStore WebSocket. Each text frame is decoded by LocalStoreMsgDecoder into a
 * LocalStoreMessage, and its command picks a write, read or delete on the injected
 * LocalStoreFacade. The AgentStatus returned from onMessage is sent back to the sender through
 * StatusEncoder. Open sessions are kept in a static set shared by all connections, and each
 * session's user properties hold its aid path value.
 */
package krmd.agent.client.ws;

import cml.utils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJB;
import javax.websocket.EncodeException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import krmd.agent.AgentException;
import krmd.agent.client.fcd.LocalStoreFacade;
import krmd.agent.client.po.LocalStore;
import krmd.agent.dto.AgentStatus;

@ServerEndpoint(value = "/localStore", encoders = {StatusEncoder.class}, decoders = {LocalStoreMsgDecoder.class})
public class LocalStoreEndpoint {

    // All connections share this set, so it is wrapped as a synchronized set; onOpen adds each
    // session and onClose removes it.
    private static final Set<Session> peers = Collections.synchronizedSet(new HashSet<>());

    private Session peer;

    @EJB
    private LocalStoreFacade fcd;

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
    public AgentStatus onMessage(Session peer, LocalStoreMessage msg) throws IOException, EncodeException {
        this.peer = peer;
        // Starts at code -21, so a null message or an empty command is answered with that code and
        // no command name.
        AgentStatus st = new AgentStatus(-21);
        if (msg == null) {
            return st;
        }
        String cmd = msg.getCommand();
        if (utils.isempty(cmd)) {
            return st;
        }
        st.command = cmd;
        // Each handler builds its own AgentStatus and hands it to st.set; any other command sets
        // -21.
        switch (cmd) {
            case "write":
                st.set(write(msg));
                break;
            case "read":
                st.set(read(msg));
                break;
            case "delete":
                st.set(delete(msg));
                break;
            default:
                st.set(-21);
                break;

        }
        return st;
    }

    private AgentStatus write(LocalStoreMessage msg) {
        AgentStatus st = new AgentStatus();
        // Every facade exception is stored in the status instead of escaping onMessage, so a
        // failed write still reaches the client as a reply.
        try {
            fcd.set(msg.getModuleCode(), msg.getKey(), msg.getData());
        } catch (Exception ex) {
            st.set(ex);
        }
        return st;
    }

    private AgentStatus read(LocalStoreMessage msg) {
        AgentStatus st = new AgentStatus();
        try {
            LocalStore entity = fcd.get(msg.getModuleCode(), msg.getKey());
            // A missing entry becomes AgentException(-5) so it takes the same catch path as facade
            // failures; otherwise the entry's context becomes the reply data.
            if (entity == null) {
                throw new AgentException(-5);
            } else {
                st.setData(entity.getContext());
            }

        } catch (Exception ex) {
            st.set(ex);
        }
        return st;
    }

    private AgentStatus delete(LocalStoreMessage msg) {
        AgentStatus st = new AgentStatus();
        try {
            fcd.delete(msg.getModuleCode(), msg.getKey());
        } catch (Exception ex) {
            st.set(ex);
        }
        return st;
    }

}
