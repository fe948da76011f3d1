/*
 * Message for the /cdrw endpoint. The command fields come from CmdMessage, and this class adds the
 * job name and ISO URL read from the same JSON object.
 */
package krmd.agent.client.ws;

import javax.json.JsonObject;

public class CdrwMessage extends CmdMessage {

  private String jobName, isoUrl;

  public CdrwMessage() {
  }
  
  public CdrwMessage(JsonObject json) {
    super(json);
    // Missing keys become null, and CdrwEndpoint passes them to writeIso unchanged.
    jobName = json.getString("jobName", null);
    isoUrl = json.getString("isoUrl", null);
  }

  @Override
  public String toString() {
    return "CdrwMessage(super=" + super.toString() + ", jobName=" + getJobName() + ", isoUrl=" + getIsoUrl() + ")";
  }

  public String getJobName() {
    return jobName;
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  public String getIsoUrl() {
    return isoUrl;
  }

  public void setIsoUrl(String isoUrl) {
    this.isoUrl = isoUrl;
  }

}
