/*
 * Serves the /print WebSocket. A PrintMessage decoded by PrintMsgDecoder asks for the printer list
 * or for a pdf, jpg or raw print job. A print job is handed, with its options and decoded buffer,
 * to the print service from invokers.getPrint(), and the resulting AgentStatus is sent back
 * through StatusEncoder. Sessions are kept in a shared synchronized set and tagged with their aid
 * path value on open.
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

import krmd.agent.client.dto.PrinterInfo;
import krmd.agent.dto.AgentStatus;
import krmd.agent.dto.PrintOptions;
import krmd.agent.util.invokers;

@ServerEndpoint(value = "/print", encoders = {StatusEncoder.class}, decoders = {PrintMsgDecoder.class})
public class PrintEndpoint {

    private static final Set<Session> peers = Collections.synchronizedSet(new HashSet<>());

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
    public AgentStatus onMessage(Session peer, PrintMessage msg) throws IOException, EncodeException {
        this.peer = peer;
        // Stays at -21 for a null message, an empty command or any command not matched below,
        // because the switch has no default branch.
        AgentStatus st = new AgentStatus(-21);
        if (msg == null) {
            return st;
        }
        if (utils.isempty(msg.command)) {
            return st;
        }
        st.command = msg.command;
        switch (msg.command) {
            case "printers":
                st.set(printerList());
                break;
            case "pdf":
                st.set(printPdf(msg.getOptions(), msg.getBuffer()));
                break;
            case "jpg":
                st.set(printJpg(msg.getOptions(), msg.getBuffer()));
                break;
            case "raw":
                st.set(printRaw(msg.getOptions(), msg.getBuffer()));
                break;
        }
        return st;
    }

    // The print service's printer list is wrapped in PrinterInfo, and its JSON text becomes the
    // reply data.
    private AgentStatus printerList() throws IOException, EncodeException {
        AgentStatus st = new AgentStatus();
        PrinterInfo inf = new PrinterInfo(invokers.getPrint().getPrinters());
        st.data = inf.getJsonText();
        return st;
    }

    // The three print helpers return the print service's status unchanged; options or buffer can
    // be null when the request left them out.
    private AgentStatus printPdf(PrintOptions options, byte[] buffer) throws IOException, EncodeException {
        return invokers.getPrint().printPdf(options, buffer);
    }

    private AgentStatus printJpg(PrintOptions options, byte[] buffer) throws IOException, EncodeException {
        return invokers.getPrint().printJpg(options, buffer);
    }

    private AgentStatus printRaw(PrintOptions options, byte[] buffer) throws IOException, EncodeException {
        return invokers.getPrint().printRaw(options, buffer);
    }

}
