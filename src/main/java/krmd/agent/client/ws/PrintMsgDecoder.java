/*
 * Turns a /print text stream into a PrintMessage by parsing it with agentutil.toJsonObject; unlike
 * the other message decoders, it implements Decoder.TextStream directly instead of extending
 * CmdMsgDecoder.
 */
package krmd.agent.client.ws;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

import krmd.agent.util.agentutil;

public class PrintMsgDecoder implements Decoder.TextStream<PrintMessage> {

    private Charset charset;

    @Override
    public void init(EndpointConfig config) {
        charset = Charset.forName("UTF-8");
    }

    @Override
    public void destroy() {

    }

    @Override
    public PrintMessage decode(Reader reader) throws DecodeException, IOException {

        return new PrintMessage(agentutil.toJsonObject(reader));
    }

}
