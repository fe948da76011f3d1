/*
 * Implements the agent log on the java.util.logging logger. An Object[] param is spread over the
 * {0}, {1} placeholders, and any other param fills {0} alone.
 */
package krmd.agent.hlp;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Günlüğü java.util.logging ile "krmd.agent" kaydedicisine yazar.
 */
public class LogInvoker implements LogInvokerIntf {

    private static final Logger LOG = Logger.getLogger("krmd.agent");

    @Override
    public void log(Level level, String msg, Object param) {
        // param has static type Object, so without this cast an array would go through as one
        // parameter and {1} would never be filled.
        if (param instanceof Object[])
            LOG.log(level, msg, (Object[]) param);
        else
            LOG.log(level, msg, param);
    }

    @Override
    public void log(Level level, String msg, Throwable ex) {
        LOG.log(level, msg, ex);
    }
}
