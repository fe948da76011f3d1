/*
 * Holds one /print request: the command from CmdMessage plus print options and the document bytes,
 * both taken from the JSON object when present.
 */
package krmd.agent.client.ws;

import java.util.Arrays;

import javax.json.JsonObject;

import krmd.agent.dto.PrintOptions;
import krmd.agent.util.agentutil;

public class PrintMessage extends CmdMessage {

    private PrintOptions options;
    private byte[] buffer;

    public PrintMessage() {
    }

    public PrintMessage(JsonObject json) {
        super(json);
        // options becomes a PrintOptions only when an "options" object is present, and buffer is
        // the "buffer" string converted by agentutil.b64Buffer; otherwise either one stays null.
        JsonObject obj = json.getJsonObject("options");
        if (obj != null) {
            options = new PrintOptions(obj);
        }
        String tmp = json.getString("buffer", null);
        if (tmp != null) {
            buffer = agentutil.b64Buffer(tmp);
        }
    }

    @Override
    public String toString() {
        // Arrays.toString lists every byte, so this text grows with the size of the document.
        return "PrintMessage(super=" + super.toString() + ", options=" + getOptions() + ", buffer=" + Arrays.toString(getBuffer()) + ")";
    }

    /**
     * @return the options
     */
    public PrintOptions getOptions() {
        return options;
    }

    /**
     * @param options the options to set
     */
    public void setOptions(PrintOptions options) {
        this.options = options;
    }

    /**
     * @return the buffer
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * @param buffer the buffer to set
     */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

}
