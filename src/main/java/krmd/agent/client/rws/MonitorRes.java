/*
 * REST endpoints under "monitor" that list the monitors and open a Base64-encoded URL on one of
 * them through the monitor invoker.
 */
package krmd.agent.client.rws;

import cml.hash;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import krmd.agent.dto.AgentStatus;
import krmd.agent.monitor.Monitor;
import krmd.agent.util.invokers;

@Path("monitor")
@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
public class MonitorRes {

    @GET
    @Path("monitors")
    public List<Monitor> getMonitors() {
        return invokers.getMonitor().getMonitors();
    }

    @GET
    @Path("openUrl")
    public AgentStatus openUrl(@HeaderParam("monitorNr") int monitorNr, @HeaderParam("url") String b64Url, @HeaderParam("debug") int debug, @HeaderParam("fullScreen") Integer fullScreen) {
        String url = hash.base64Decode(b64Url);
        // A missing fullScreen header means full screen. Otherwise only the value 1 means full
        // screen, so 0 or 2 opens a window. debug works the same way: only 1 turns it on, and a
        // missing primitive header arrives as 0.
        boolean fs = fullScreen==null ? true : (fullScreen.intValue()==1);
        return invokers.getMonitor().openUrl(monitorNr, url, debug==1, fs);
    }
}
