/*
 * Message for the /core endpoint whose payload arrives as a base64 string under "data". That
 * string is decoded and parsed as a second JSON object to fill the ids, while moduleCode is only
 * set through its setter.
 */
package krmd.agent.client.ws;

import cml.hash;
import cml.utils;

import javax.json.JsonObject;

import krmd.agent.util.agentutil;

public class CoreMessage extends CmdMessage {

  private long sabitKurumId, kullaniciId, moduleCode;
  
  public CoreMessage() {
  }
  
  public CoreMessage(JsonObject json) {
    super(json);
    String b64data = json.getString("data", null);
    String data = hash.base64Decode(b64data);
    // If decoding yields an empty string, parsing is skipped and both ids keep their default of 0.
    if(!utils.isempty(data))
      decodeData(data);
  }

  private void decodeData(String data) {
    JsonObject json = agentutil.toJsonObject(data);
    // getInt supplies defaults: a missing sabitKurumId becomes 1 and a missing kullaniciSira
    // becomes 0. The JSON key kullaniciSira feeds the kullaniciId field, with the int widened to
    // long.
    sabitKurumId = json.getInt("sabitKurumId", 1);
    kullaniciId = json.getInt("kullaniciSira", 0);
  }

  @Override
  public String toString() {
    return "CoreMessage(super=" + super.toString() + ", sabitKurumId=" + getSabitKurumId() + ", kullaniciId=" + getKullaniciId() + ", moduleCode=" + getModuleCode() + ")";
  }

  public long getSabitKurumId() {
    return sabitKurumId;
  }

  public void setSabitKurumId(long sabitKurumId) {
    this.sabitKurumId = sabitKurumId;
  }

  public long getKullaniciId() {
    return kullaniciId;
  }

  public void setKullaniciId(long kullaniciId) {
    this.kullaniciId = kullaniciId;
  }

  public long getModuleCode() {
    return moduleCode;
  }

  public void setModuleCode(long moduleCode) {
    this.moduleCode = moduleCode;
  }

}
