/*
 * Holds one /localStore request: the command kept by CmdMessage plus a key, a numeric module code
 * and a string payload, filled from a JSON object or through setters.
 */
package krmd.agent.client.ws;

import javax.json.JsonObject;

public class LocalStoreMessage extends CmdMessage {

    private String key;
    private long moduleCode;
    private String data;

    public LocalStoreMessage() {
    }

    public LocalStoreMessage(JsonObject json) {
        super(json);
        // A key or data that is absent or not a string stays null; moduleCode is read with getInt,
        // so it defaults to 0 and is widened from int to long.
        key = json.getString("key", null);
        moduleCode = json.getInt("moduleCode", 0);
        data = json.getString("data", null);
    }

    @Override
    public String toString() {
        return "LocalStoreMessage(super=" + super.toString() + ", key=" + getKey() + ", moduleCode=" + getModuleCode() + ", data=" + getData() + ")";
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return the moduleCode
     */
    public long getModuleCode() {
        return moduleCode;
    }

    /**
     * @param moduleCode the moduleCode to set
     */
    public void setModuleCode(long moduleCode) {
        this.moduleCode = moduleCode;
    }

    /**
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(String data) {
        this.data = data;
    }

}
