/*
 * Decodes text frames into AgentStatus. willDecode accepts a frame only when
 * agentutil.toJsonObject yields an object, and decode then parses the same text again to build the
 * status.
 */
package krmd.agent.client.ws;

import javax.json.JsonObject;
import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

import krmd.agent.dto.AgentStatus;
import krmd.agent.util.agentutil;

public class StatusDecoder implements Decoder.Text<AgentStatus> {

    @Override
    public void init(EndpointConfig config) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean willDecode(String s) {
        JsonObject json = agentutil.toJsonObject(s);
        return (json != null);
    }

    @Override
    public AgentStatus decode(String text) throws DecodeException {
        return new AgentStatus(agentutil.toJsonObject(text));
    }

}
