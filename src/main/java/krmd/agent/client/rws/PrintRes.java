/*
 * Single endpoint under "print" that returns the print invoker's printer details as they are,
 * using the krmd.agent.dto.PrinterInfo type rather than the client copy.
 */
package krmd.agent.client.rws;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import krmd.agent.dto.PrinterInfo;
import krmd.agent.util.invokers;

@Path("print")
@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
public class PrintRes {

    @GET
    @Path("info")
    public PrinterInfo getPrinterInfo() {
        return invokers.getPrint().getPrinters();
    }
}
