/*
 * Serves the /monitor WebSocket. Decoded MonMessage commands list the monitors, open a URL on a
 * numbered monitor through invokers.getMonitor(), or relay a text to the other connected clients.
 * The AgentStatus returned from onMessage goes back to the sender through StatusEncoder. All
 * connections share the static peers set, while each endpoint instance keeps its own sender in
 * peer so the relay can skip it.
 */
package krmd.agent.client.ws;

import cml.utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.EncodeException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import krmd.agent.dto.AgentStatus;
import krmd.agent.monitor.Monitor;
import krmd.agent.util.agentutil;
import krmd.agent.util.invokers;

@ServerEndpoint(value = "/monitor", encoders = {StatusEncoder.class}, decoders = {MonMsgDecoder.class})
public class MonitorEndpoint {

    // A copy-on-write set lets sendMessage iterate while other connections open or close, without
    // locking.
    private static final Set<Session> peers = new CopyOnWriteArraySet<>();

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
    public AgentStatus onMessage(Session peer, MonMessage msg) throws IOException, EncodeException {
        // This must be set before sendMessage runs, because the relay compares every peer against
        // it; by default the container creates one endpoint instance per connection.
        this.peer = peer;
        // Unlike the other endpoints, this starts from a default status, so a null message or an
        // empty command gets that default rather than -21.
        AgentStatus st = new AgentStatus();
        if (msg == null) {
            return st;
        }
        String cmd = msg.getCommand();
        if (utils.isempty(cmd)) {
            return st;
        }
        st.command = cmd;
        switch (cmd) {
            case "monitors":
                st.set(getMonitors());
                break;
            case "openUrl":
                st.set(invokers.getMonitor().openUrl(msg.getMonitorNr(), msg.getUrl()));
                break;
            case "message":
                st.set(sendMessage(msg.getMessage()));
                break;
            default:
                st.set(-21);
                break;

        }
        return st;
    }

    private AgentStatus getMonitors() {
        AgentStatus st = new AgentStatus();
        List<Monitor> monLst = invokers.getMonitor().getMonitors();
        // With no monitors, data stays unset; with two monitors it becomes "[m1,m2]", where each
        // element is the text of that monitor's toJson().
        if (!monLst.isEmpty()) {
            StringJoiner sj = new StringJoiner(",", "[", "]");
            monLst.forEach(mon -> {
                sj.add(agentutil.toString(mon.toJson()));
            });
            st.data = sj.toString();
        }
        return st;
    }

    private AgentStatus sendMessage(String message) {
        AgentStatus st = new AgentStatus();
        try {
            Iterator<Session> it = peers.iterator();
            while (it.hasNext()) {
                Session p = it.next();
                // The sender and closed sessions are skipped. The first send that throws ends the
                // loop, so the remaining peers get nothing, and the exception is logged and
                // returned.
                if (!p.equals(peer) && p.isOpen()) {
                    p.getBasicRemote().sendText(message);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(MonitorEndpoint.class.getName()).log(Level.SEVERE, "Mesaj gönderim hatası.", ex);
            st.set(ex);
        }
        return st;
    }

}
