/*
 * Agent logging contract, taking either one parameter or a throwable.
 */
package krmd.agent.hlp;

import java.util.logging.Level;

/**
 * Ajan günlüğü.
 */
public interface LogInvokerIntf {

    void log(Level level, String msg, Object param);

    void log(Level level, String msg, Throwable ex);
}
