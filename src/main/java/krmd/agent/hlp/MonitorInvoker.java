/*
 * Lists the local screens through java.awt and opens a URL on one of them by launching the
 * configured browser command. The window position and size flags are taken from that screen's
 * bounds. A screen number is an index into the list getMonitors builds on each call. The browser
 * is started without waiting for it, and errors come back as status codes rather than exceptions.
 */
package krmd.agent.hlp;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import krmd.agent.cfg.Config;
import krmd.agent.dto.AgentStatus;
import krmd.agent.monitor.Monitor;
import krmd.agent.util.invokers;

/**
 * Ekran servisi: java.awt ekranları ve bir ekranda adres açan tarayıcı.
 */
public class MonitorInvoker {

    private final String browser;

    public MonitorInvoker(Config cfg) {
        browser = cfg.getBrowser();
    }

    public List<Monitor> getMonitors() {
        List<Monitor> result = new ArrayList<>();
        // A headless JVM has no screens, so the list is empty and every openUrl then fails with
        // -401.
        if (GraphicsEnvironment.isHeadless())
            return result;
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice def = env.getDefaultScreenDevice();
        GraphicsDevice[] screens = env.getScreenDevices();
        // Each Monitor is built from its index, device id, bounds and whether it is the default
        // screen device.
        for (int i = 0; i < screens.length; i++)
            result.add(new Monitor(i, screens[i].getIDstring(), screens[i].getDefaultConfiguration().getBounds(), screens[i] == def));
        return result;
    }

    public AgentStatus openUrl(int monitorNr, String url) {
        // Defaults are no devtools and full screen.
        return openUrl(monitorNr, url, false, true);
    }

    /**
     * Tarayıcıyı ekranın sınırlarına yerleştirip adresi açar.
     */
    public AgentStatus openUrl(int monitorNr, String url, boolean debug, boolean fullScreen) {
        AgentStatus st = new AgentStatus();
        // Screens are listed again on every call, so the range check always uses the current
        // layout.
        List<Monitor> monitors = getMonitors();
        if (monitorNr < 0 || monitorNr >= monitors.size()) {
            st.set(-401, "Ekran bulunamadı: " + monitorNr);
            return st;
        }
        Monitor mon = monitors.get(monitorNr);
        // The configured command is split on whitespace so it can carry its own arguments;
        // "chromium --kiosk" becomes two words before the flags added below.
        List<String> cmd = new ArrayList<>(Arrays.asList(browser.trim().split("\\s+")));
        cmd.add("--new-window");
        cmd.add("--window-position=" + mon.getX() + "," + mon.getY());
        cmd.add("--window-size=" + mon.getWidth() + "," + mon.getHeight());
        if (fullScreen)
            cmd.add("--start-fullscreen");
        if (debug)
            cmd.add("--auto-open-devtools-for-tabs");
        cmd.add(url);
        try {
            // Output is discarded so the child never blocks on a full pipe. The process is not
            // waited on, so only a failed launch reaches the status, through the generic exception
            // mapping.
            new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
            invokers.getLog().log(Level.INFO, "Ekran {0}: {1}", new Object[]{monitorNr, url});
        }
        catch (IOException ex) {
            st.set(ex);
        }
        return st;
    }
}
