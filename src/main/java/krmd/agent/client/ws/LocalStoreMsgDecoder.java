/*
 * Decodes a /localStore text stream by parsing it with agentutil.toJsonObject and handing the
 * object to the LocalStoreMessage constructor.
 */
package krmd.agent.client.ws;

import java.io.IOException;
import java.io.Reader;

import javax.websocket.DecodeException;

import krmd.agent.util.agentutil;

public class LocalStoreMsgDecoder extends CmdMsgDecoder<LocalStoreMessage> {

    @Override
    public LocalStoreMessage decode(Reader reader) throws DecodeException, IOException {
        return new LocalStoreMessage(agentutil.toJsonObject(reader));
    }

}
