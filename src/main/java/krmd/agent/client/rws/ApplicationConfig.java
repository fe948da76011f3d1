package krmd.agent.client.rws;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * REST servislerinin kökü: /rest (servletler /generic ve /esya adreslerindedir).
 */
@ApplicationPath("rest")
public class ApplicationConfig extends Application {
}
