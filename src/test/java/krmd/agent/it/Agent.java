/*
 * Starts the agent server as a child Java process once per test JVM and gives the integration
 * tests small helpers to reach it. The helpers cover HTTP requests under BASE, JSON parsing, UTF-8
 * base64 and WebSocket peers that queue every whole text message. start must run before any
 * request. Each test class calls it in its BeforeAll, and the static server field makes later
 * calls return at once. restart replaces the process on the same root folder.
 */
package krmd.agent.it;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonObject;

/**
 * The agent under test: the WAR in Payara Micro, started once for the run with the README's start command and the
 * stand-ins' settings (port 8181, so that a running agent on 8080 is not in the way).
 */
final class Agent {

    static final int PORT = 8181;
    static final String BASE = "http://localhost:" + PORT + "/agent/";
    /**
     * Passed as a single system property value, so the spaces stay inside one argument;
     * user-data-dir gives the browser its own profile folder under target.
     */
    static final String BROWSER = "chromium --no-sandbox --disable-gpu --no-first-run --disable-background-networking"
            + " --disable-component-update --disable-sync --user-data-dir=target/chromium";
    /**
     * The CD writer is configured with this file, so a disc test can read back what was written.
     */
    static final File DISC = new File("target/disc.iso");
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Null until start runs and again during restart; start uses it as its run-once flag.
     */
    private static Process server;

    static synchronized void start() throws Exception {
        if (server != null)
            return;
        List<String> cmd = Arrays.asList("java", "-Djava.awt.headless=false", "-Dkrmd.agent.tokens=stubs/tokens",
                "-Dkrmd.agent.browser=" + BROWSER, "-Dkrmd.agent.cdrw=stdio:" + DISC.getAbsolutePath(),
                "-jar", "target/payara-micro.jar", "--deploy", "target/agent.war", "--port", "" + PORT,
                "--rootdir", "target/it-root");
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // Keeps a DISPLAY already set in the environment, otherwise uses :99, because the server
        // runs with headless AWT turned off.
        pb.environment().putIfAbsent("DISPLAY", ":99");
        server = pb.start();
        // A local copy for the hook and the reader thread, so both keep this process even after
        // restart points server at a new one.
        Process started = server;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // the server's output goes to target/payara.log; it is up when it says "ready in"
        CountDownLatch ready = new CountDownLatch(1);
        Thread log = new Thread(() -> {
            // Opened in append mode with autoflush, so every start and restart adds its output to
            // the same log file.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(started.getInputStream()));
                 PrintWriter out = new PrintWriter(new FileWriter("target/payara.log", true), true)) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    out.println(line);
                    if (line.contains("ready in"))
                        ready.countDown();
                }
            }
            catch (java.io.IOException ex) {
                // the server stopped
            }
        });
        log.setDaemon(true);
        log.start();
        // A server that dies before printing the marker is only noticed after the full 240
        // seconds, because the reader then ends without counting down.
        if (!ready.await(240, TimeUnit.SECONDS) || !server.isAlive())
            throw new IllegalStateException("The agent did not start, see target/payara.log");
    }

    /** Stops the server and starts it again on the same database. */
    static synchronized void restart() throws Exception {
        // start must have run before this, since server is dereferenced; waitFor gives the old
        // process up to 60 seconds to end before a new one takes the port.
        server.destroy();
        server.waitFor(60, TimeUnit.SECONDS);
        server = null;
        start();
    }

    static HttpRequest.Builder request(String path, String... headers) {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BASE + path)).header("Accept", "application/json");
        // headers are name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        // The tests send servlet arguments such as command and sid this way, as headers and not as
        // query parameters.
        for (int i = 0; i < headers.length; i += 2)
            req.header(headers[i], headers[i + 1]);
        return req;
    }

    static HttpResponse<String> send(HttpRequest.Builder req) throws Exception {
        // Blocks until the whole body is read; a non-2xx status is returned and not thrown, so
        // tests can assert on statusCode.
        return HTTP.send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonObject json(String text) {
        return Json.createReader(new StringReader(text)).readObject();
    }

    /** GET under the application path rest/, answer as JSON. */
    static JsonObject get(String path, String... headers) throws Exception {
        return json(send(request("rest/" + path, headers)).body());
    }

    /** PUT under the application path rest/, answer as JSON. */
    static JsonObject put(String path, String type, byte[] body, String... headers) throws Exception {
        return json(send(request("rest/" + path, headers).header("Content-Type", type)
                .PUT(HttpRequest.BodyPublishers.ofByteArray(body))).body());
    }

    static String b64(String text) {
        // UTF-8 keeps non-ASCII test text, such as "önce", intact on the round trip through unb64.
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String unb64(String b64) {
        return new String(java.util.Base64.getDecoder().decode(b64), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A WebSocket peer of an endpoint; each text it receives is queued. */
    static final class Peer implements WebSocket.Listener {

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        /**
         * Joins the fragments of one message until the last flag, so a text split across frames is
         * queued once, whole.
         */
        private final StringBuilder part = new StringBuilder();
        private final WebSocket ws;

        Peer(String endpoint) {
            // join waits for the opening handshake; the default onOpen of this listener requests
            // the first message.
            ws = HTTP.newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + PORT + "/agent/" + endpoint), this).join();
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            part.append(data);
            if (last) {
                received.add(part.toString());
                part.setLength(0);
            }
            // Asks for one more message; without it, the client delivers nothing after this one.
            webSocket.request(1);
            return null;
        }

        /** Sends a command message ("command" then name/value pairs) and answers the status the endpoint sends back. */
        JsonObject send(String command, Object... fields) throws Exception {
            javax.json.JsonObjectBuilder msg = Json.createObjectBuilder().add("command", command);
            for (int i = 0; i < fields.length; i += 2) {
                // fields alternate name and value. Integer and JsonObject values keep their JSON
                // type, and anything else is cast to String, so another type throws
                // ClassCastException.
                if (fields[i + 1] instanceof Integer)
                    msg.add((String) fields[i], (Integer) fields[i + 1]);
                else if (fields[i + 1] instanceof JsonObject)
                    msg.add((String) fields[i], (JsonObject) fields[i + 1]);
                else
                    msg.add((String) fields[i], (String) fields[i + 1]);
            }
            ws.sendText(msg.build().toString(), true).join();
            // Takes the next queued text as the answer, so a message pushed to this peer by
            // another peer would be read as the status instead.
            return json(next());
        }

        String next() throws InterruptedException {
            String text = received.poll(120, TimeUnit.SECONDS);
            // Turns a missing answer after 120 seconds into a test failure instead of a hang.
            if (text == null)
                throw new AssertionError("no answer from the endpoint");
            return text;
        }

        void close() {
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
        }
    }

    static List<File> files(File dir) {
        File[] list = dir.listFiles();
        // listFiles gives null for a folder that does not exist yet, such as the printout folder
        // before the first print, and callers then get an empty mutable list.
        return list == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list));
    }

    private Agent() {
    }
}
