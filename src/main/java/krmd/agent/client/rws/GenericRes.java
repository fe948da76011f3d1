/*
 * Request-scoped REST endpoints under "generic" that expose core agent state: the version and
 * agent id that CommonService registered at startup, a restart trigger and user registration. Each
 * action returns a fresh AgentStatus once the core call has returned.
 */
package krmd.agent.client.rws;

import cml.Version;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import krmd.agent.dto.AgentStatus;
import krmd.agent.util.invokers;

/**
 * Genel REST Resource, her servis tarafından kullanılabilecek metotları içerir.
 * 
 */
@Path("generic")
@RequestScoped
@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
public class GenericRes {

    public GenericRes() {
    }


    @GET
    @Path("version")
    public Version getVersion() {
        return invokers.getCore().getVersion();
    }

    @GET
    @Path("restart")
    public AgentStatus restart() {
        AgentStatus st = new AgentStatus();
        invokers.getCore().restart();
        return st;
    }

    @GET
    @Path("aid")
    public AgentStatus getAid() {
        AgentStatus st = new AgentStatus();
        st.data = invokers.getCore().getAid();
        return st;
    }

    @GET
    @Path("register/user")
    public AgentStatus registerUser(@HeaderParam("sabitKurumId") long sabitKurumId, @HeaderParam("kullaniciId") long kullaniciId) {
        AgentStatus st = new AgentStatus();
        invokers.getCore().registerUser(sabitKurumId, kullaniciId);
        return st;
    }

}
