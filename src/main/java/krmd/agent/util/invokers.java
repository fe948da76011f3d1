/*
 * Keeps one shared instance of each agent service behind static getters. log and core are made
 * once, while esign, print, monitor and cdrw are replaced together by restart. The static
 * initializer also calls restart, so these four have values from the first use of the class. Each
 * restart reads a fresh Config and passes it to the services that take one.
 */
package krmd.agent.util;

import krmd.agent.cfg.Config;
import krmd.agent.hlp.CdrwInvoker;
import krmd.agent.hlp.CoreInvoker;
import krmd.agent.hlp.EsignInvoker;
import krmd.agent.hlp.LogInvoker;
import krmd.agent.hlp.LogInvokerIntf;
import krmd.agent.hlp.MonitorInvoker;
import krmd.agent.hlp.PrintInvoker;

/**
 * Ajan servislerine erişim noktası. Aygıt servisleri restart ile o anki ayarlarla yeniden oluşturulur.
 */
public class invokers {

    private static final LogInvokerIntf log = new LogInvoker();
    private static final CoreInvoker core = new CoreInvoker();
    /**
     * volatile lets the getters, which take no lock, see the instances written by the latest
     * restart.
     */
    private static volatile EsignInvoker esign;
    private static volatile PrintInvoker print;
    private static volatile MonitorInvoker monitor;
    private static volatile CdrwInvoker cdrw;

    static {
        restart();
    }

    /**
     * synchronized, so two restarts cannot interleave their four assignments.
     */
    public static synchronized void restart() {
        Config cfg = new Config();
        esign = new EsignInvoker(cfg);
        print = new PrintInvoker();
        monitor = new MonitorInvoker(cfg);
        cdrw = new CdrwInvoker(cfg);
    }

    public static LogInvokerIntf getLog() {
        return log;
    }

    public static CoreInvoker getCore() {
        return core;
    }

    public static EsignInvoker getEsign() {
        return esign;
    }

    public static PrintInvoker getPrint() {
        return print;
    }

    public static MonitorInvoker getMonitor() {
        return monitor;
    }

    public static CdrwInvoker getCdrw() {
        return cdrw;
    }
}
