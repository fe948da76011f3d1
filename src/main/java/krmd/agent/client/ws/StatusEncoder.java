/*
 * All three endpoints here name this encoder, which turns the AgentStatus each onMessage returns
 * into a text frame for the sender by calling asJsonText.
 */
package krmd.agent.client.ws;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

import krmd.agent.dto.AgentStatus;

public class StatusEncoder implements Encoder.Text<AgentStatus> {

    @Override
    public void init(EndpointConfig config) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public String encode(AgentStatus st) throws EncodeException {

        // status-nesnesinden, json txt oluşturup geriye gönderir.
        return st.asJsonText();
    }

}
