/*
 * Base WebSocket message read from a JSON object; only the command is taken here, and subclasses
 * read their own keys from the same object.
 */
package krmd.agent.client.ws;

import javax.json.JsonObject;

/**
 * WS mesajlarının temeli: komut.
 */
public class CmdMessage {

  protected String command;

  public CmdMessage() {
  }

  public CmdMessage(JsonObject json) {
    // A missing key gives null rather than an exception.
    command = json.getString("command", null);
  }

  @Override
  public String toString() {
    return "CmdMessage(command=" + getCommand() + ")";
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

}
