/*
 * Keeps open sessions in one in-memory map keyed by sid, which the singleton bean creates in its
 * PostConstruct hook so that both servlets share it. login adds a key from utils.getUUID, logout
 * removes it and checkSession tests for it.
 */
package krmd.agent.servlet;

import cml.utils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;

@Singleton
public class SessionManager {

    private Map<String, LoginInfo> sessions;

    @PostConstruct
    private void _init()
    {
        sessions = new HashMap<>();
    }

    public LoginInfo login()
    {
        LoginInfo result = new LoginInfo();
        result.setSid(utils.getUUID());
        sessions.put(result.getSid(), result);
        return result;
    }

    public void logout(String sid)
    {
        LoginInfo inf = sessions.get(sid);
        // Removing an unknown or null sid changes nothing, so logout never fails.
        if (inf != null)
            sessions.remove(sid);
    }
    
    public boolean checkSession(String sid)
    {
        return sessions.containsKey(sid);
    }

    public Map<String, LoginInfo> getSessions()
    {
        return sessions;
    }
}
