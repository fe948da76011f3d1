/*
 * Screen message read from one JSON object: the base reads the command, and this class adds the
 * monitor number, a URL to open and a message to relay.
 */
package krmd.agent.client.ws;

import javax.json.JsonObject;

/**
 * Ekran WS mesajı: ekran numarası ve açılacak adres, ya da diğer sayfalara iletilecek mesaj.
 */
public class MonMessage extends CmdMessage {

    private int monitorNr;
    private String url;
    private String message;

    public MonMessage() {
    }

    public MonMessage(JsonObject json) {
        super(json);
        // A missing monitorNr reads as 0, which cannot be told apart from an explicit first
        // screen; a missing url or message stays null.
        monitorNr = json.getInt("monitorNr", 0);
        url = json.getString("url", null);
        message = json.getString("message", null);
    }

    @Override
    public String toString() {
        return "MonMessage(super=" + super.toString() + ", monitorNr=" + getMonitorNr() + ", url=" + getUrl() + ", message=" + getMessage() + ")";
    }

    public int getMonitorNr() {
        return monitorNr;
    }

    public void setMonitorNr(int monitorNr) {
        this.monitorNr = monitorNr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
