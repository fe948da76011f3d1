/*
 * Decodes a /monitor text stream into a MonMessage by parsing it with agentutil.toJsonObject and
 * passing the object to its constructor.
 */
package krmd.agent.client.ws;

import java.io.IOException;
import java.io.Reader;

import javax.websocket.DecodeException;

import krmd.agent.util.agentutil;

public class MonMsgDecoder extends CmdMsgDecoder<MonMessage> {

    @Override
    public MonMessage decode(Reader reader) throws DecodeException, IOException {
        return new MonMessage(agentutil.toJsonObject(reader));
    }

}
