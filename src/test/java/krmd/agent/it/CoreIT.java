/*
 * Checks the agent's core behaviour end to end against the one server that Agent.start launches.
 * It covers the version from REST and servlet, the agent id and user registration, service
 * restart, the local key-value store over WebSocket, servlet sessions and concurrent servlet
 * requests. It also checks that a full server restart keeps stored rows and the agent id. The
 * tests share one server and its storage, so each uses fresh random keys instead of relying on an
 * empty store.
 */
package krmd.agent.it;

import static krmd.agent.it.Agent.b64;
import static krmd.agent.it.Agent.get;
import static krmd.agent.it.Agent.json;
import static krmd.agent.it.Agent.request;
import static krmd.agent.it.Agent.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.json.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start, core services, local store and servlets. */
class CoreIT {

    @BeforeAll
    static void start() throws Exception {
        // Starts the server only if no other test class in this JVM has already started it.
        Agent.start();
    }

    @Test
    void versionIsTheOneCommonServiceHolds() throws Exception {
        JsonObject version = get("generic/version");
        assertEquals("3.0.4.63", version.getInt("major") + "." + version.getInt("minor") + "."
                + version.getInt("release") + "." + version.getInt("build"));
        // The generic servlet answers the same build number when the command comes as a header,
        // with no session.
        assertEquals(version.getInt("build"), json(send(request("generic", "command", "version")).body()).getInt("build"));
    }

    @Test
    void coreRegistersUserAndRestartsServices() throws Exception {
        String aid = get("generic/aid").getString("data");
        assertFalse(aid.isEmpty());
        // Registration fields travel as headers; 0 is the code every successful call in these
        // tests answers.
        assertEquals(0, get("generic/register/user", "sabitKurumId", "5", "kullaniciId", "7").getInt("code"));
        Agent.Peer core = new Agent.Peer("core");
        // Over WebSocket the same registration goes as base64 JSON in data, and the status echoes
        // the command name.
        JsonObject st = core.send("register", "data", b64("{\"sabitKurumId\":5,\"kullaniciSira\":7}"));
        assertEquals(0, st.getInt("code"));
        assertEquals("register", st.getString("command"));
        // An unknown command still gets a status, with -21, the same code the store gives for list
        // and esign gives for an unknown command.
        assertEquals(-21, core.send("unknown", "data", "").getInt("code"));
        assertEquals(0, get("generic/restart").getInt("code"));
        // Restarting the services must not change the agent id.
        assertEquals(aid, get("generic/aid").getString("data"));
        assertEquals(0, get("esign/reset").getInt("code"));
    }

    @Test
    void localStoreWritesUpdatesReadsAndDeletes() throws Exception {
        Agent.Peer store = new Agent.Peer("localStore");
        String key = UUID.randomUUID().toString();
        assertEquals(0, store.send("write", "moduleCode", 3, "key", key, "data", "bir").getInt("code"));
        // A second write to the same module and key overwrites, so read answers the second value.
        assertEquals(0, store.send("write", "moduleCode", 3, "key", key, "data", "iki").getInt("code"));
        assertEquals("iki", store.send("read", "moduleCode", 3, "key", key).getString("data"));
        // Keys are scoped by moduleCode: the same key under module 4 is not found, which gives the
        // same -5 as a deleted key.
        assertEquals(-5, store.send("read", "moduleCode", 4, "key", key).getInt("code"));
        assertEquals(0, store.send("delete", "moduleCode", 3, "key", key).getInt("code"));
        assertEquals(-5, store.send("read", "moduleCode", 3, "key", key).getInt("code"));
        assertEquals(-5, store.send("delete", "moduleCode", 3, "key", key).getInt("code"));
        assertEquals(-21, store.send("list", "moduleCode", 3).getInt("code"));
    }

    @Test
    void servletsLoginAndRefuseWithoutSession() throws Exception {
        assertEquals("OK", send(request("generic", "command", "test")).body());
        String sid = json(send(request("generic", "command", "login")).body()).getString("sid");
        // Without a sid header, the esya servlet answers HTTP 405 instead of a JSON status; after
        // logout, the old sid is refused the same way.
        assertEquals(405, send(request("esya", "command", "version")).statusCode());
        assertEquals(63, json(send(request("esya", "command", "version", "sid", sid)).body()).getInt("build"));
        assertEquals(0, json(send(request("generic", "command", "logout", "sid", sid)).body()).getInt("code"));
        assertEquals(405, send(request("esya", "command", "version", "sid", sid)).statusCode());
        // One servlet instance answers requests that come at the same time, each with its own command.
        String version = send(request("generic", "command", "version")).body();
        // 200 requests on 16 threads alternate test and version, and each reply must match its own
        // command, so the servlet must not mix up commands between requests it serves at the same
        // time.
        ExecutorService pool = Executors.newFixedThreadPool(16);
        List<Future<String>> replies = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            String command = i % 2 == 0 ? "test" : "version";
            replies.add(pool.submit(() -> send(request("generic", "command", command)).body()));
        }
        for (int i = 0; i < 200; i++)
            assertEquals(i % 2 == 0 ? "OK" : version, replies.get(i).get());
        pool.shutdown();
    }

    @Test
    void restartOfServerKeepsTablesIdsAndAid() throws Exception {
        String aid = get("generic/aid").getString("data");
        Agent.Peer store = new Agent.Peer("localStore");
        String before = UUID.randomUUID().toString();
        assertEquals(0, store.send("write", "moduleCode", 9, "key", before, "data", "önce").getInt("code"));
        // Replaces the whole server process on the same root folder, so the value written before
        // must come back from storage and not from memory.
        Agent.restart();
        assertEquals(aid, get("generic/aid").getString("data"));
        // The old peer's connection ended with the server, so a new one is opened.
        store = new Agent.Peer("localStore");
        String after = UUID.randomUUID().toString();
        assertEquals(0, store.send("write", "moduleCode", 9, "key", after, "data", "sonra").getInt("code"));
        // Both keys must read back their own values, so rows written after the restart must not
        // clash with the row written before it.
        assertEquals("önce", store.send("read", "moduleCode", 9, "key", before).getString("data"));
        assertEquals("sonra", store.send("read", "moduleCode", 9, "key", after).getString("data"));
    }
}
