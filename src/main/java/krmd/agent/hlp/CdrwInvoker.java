/*
 * Burns an ISO image to the CD device named in the configuration. writeIso downloads the image
 * from a URL into a temp file, runs xorriso in cdrecord mode on that file, and deletes the file
 * afterwards. Failures are never thrown; they come back in the AgentStatus as -501 when the
 * download fails, -502 when the burn exits nonzero, and the generic mapping for anything else.
 */
package krmd.agent.hlp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import krmd.agent.AgentException;
import krmd.agent.cfg.Config;
import krmd.agent.dto.AgentStatus;
import krmd.agent.util.invokers;

import org.apache.commons.io.IOUtils;

/**
 * CD yazma servisi: ISO adresinden (http, file) indirilir ve xorriso ile aygıta yazılır.
 */
public class CdrwInvoker {

    private final String device;

    public CdrwInvoker(Config cfg) {
        device = cfg.getCdrwDevice();
    }

    public AgentStatus writeIso(String jobName, String isoUrl) {
        AgentStatus st = new AgentStatus();
        Path iso = null;
        try {
            iso = Files.createTempFile("cdrw-", ".iso");
            // URL.openStream accepts any scheme the JVM supports, such as http and file.
            try (InputStream in = new URL(isoUrl).openStream()) {
                Files.copy(in, iso, StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException ex) {
                // This is thrown inside the outer try, so it ends up in st.set and is reported as
                // code -501 with this message.
                throw new AgentException(-501, "ISO okunamadı: " + isoUrl + " (" + ex + ")");
            }
            Process burn = new ProcessBuilder("xorriso", "-as", "cdrecord", "dev=" + device, iso.toString())
                    .redirectErrorStream(true).start();
            // Because stderr is merged into stdout, one full read drains all output before
            // waitFor, so the child cannot block on a full pipe; the collected text becomes the
            // -502 detail.
            String out = IOUtils.toString(burn.getInputStream(), Charset.defaultCharset());
            if (burn.waitFor() != 0)
                throw new AgentException(-502, "CD yazılamadı: " + out);
            invokers.getLog().log(Level.INFO, "CD yazıldı: {0}", jobName);
        }
        catch (Exception ex) {
            st.set(ex);
        }
        finally {
            // The temp file is removed after both success and failure; the result of delete is not
            // checked.
            if (iso != null)
                iso.toFile().delete();
        }
        return st;
    }
}
