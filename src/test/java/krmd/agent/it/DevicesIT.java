/*
 * Exercises the device services over REST and WebSocket. The printing test sends three kinds of
 * buffers to the queue named PDF and checks that new files appear in the printout folder. Other
 * tests list screens and open a URL on one, relay monitor messages to other peers while peers
 * join, and write an ISO image to the disc file Agent configures. The expected printer, screen
 * count and disc come from the environment the server starts in.
 */
package krmd.agent.it;

import static krmd.agent.it.Agent.b64;
import static krmd.agent.it.Agent.get;
import static krmd.agent.it.Agent.json;
import static krmd.agent.it.Agent.request;
import static krmd.agent.it.Agent.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Printers (CUPS with the cups-pdf queue PDF), monitors (Xvfb with two screens) and the CD writer (a disc file). */
class DevicesIT {

    /**
     * Printouts of the PDF queue appear here as files, and the print test counts them.
     */
    static final File PRINTOUTS = new File(System.getProperty("user.home"), "PDF");

    @BeforeAll
    static void start() throws Exception {
        Agent.start();
    }

    @Test
    void listsPrinters() throws Exception {
        JsonObject info = get("print/info");
        assertEquals("PDF", info.getString("defaultPrinter"));
        assertTrue(info.getJsonArray("printers").toString().contains("\"PDF\""));
        // Over WebSocket the printer info comes back as a JSON string inside data, so it is parsed
        // a second time.
        String ws = new Agent.Peer("print").send("printers").getString("data");
        assertEquals("PDF", json(ws).getString("defaultPrinter"));
    }

    @Test
    void printsPdfJpgAndRawAsPrintouts() throws Exception {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().drawString("JPEG", 20, 50);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpg);
        // One buffer per entry of kinds, in the same order; the raw one is plain ASCII text ending
        // in a line break.
        byte[][] buffers = {EsignIT.pdf(), jpg.toByteArray(), "Ham yazdirma\n".getBytes(StandardCharsets.US_ASCII)};
        String[] kinds = {"pdf", "jpg", "raw"};
        Agent.Peer print = new Agent.Peer("print");
        JsonObject options = Json.createObjectBuilder().add("printer", "PDF").add("copies", 1).build();
        for (int i = 0; i < kinds.length; i++) {
            // Counted before each job, because earlier tests or runs may have left files in the
            // folder.
            List<File> before = Agent.files(PRINTOUTS);
            JsonObject st = print.send(kinds[i], "options", options, "buffer", Base64.getEncoder().encodeToString(buffers[i]));
            assertEquals(0, st.getInt("code"), kinds[i] + ": " + st);
            // A file can appear only after the status comes back, so the test polls every 500 ms
            // for up to 60 seconds until the folder grows.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
            while (Agent.files(PRINTOUTS).size() == before.size() && System.nanoTime() < end)
                Thread.sleep(500);
            // Exactly one new file per job is expected, so two new files also fail.
            assertEquals(before.size() + 1, Agent.files(PRINTOUTS).size(), "no printout of " + kinds[i]);
        }
    }

    @Test
    void printerThatIsNotThereAnswersError() throws Exception {
        JsonObject options = Json.createObjectBuilder().add("printer", "YOK").build();
        // An unknown printer name answers -301, and a jpg buffer that is not an image answers
        // -302, even without options.
        assertEquals(-301, new Agent.Peer("print").send("pdf", "options", options, "buffer",
                Base64.getEncoder().encodeToString(EsignIT.pdf())).getInt("code"));
        assertEquals(-302, new Agent.Peer("print").send("jpg", "buffer", b64("not a jpeg")).getInt("code"));
    }

    @Test
    void listsScreensAndOpensUrlOnOne() throws Exception {
        // This REST answer is a JSON array and not an object, so it is read with readArray instead
        // of Agent.get.
        assertEquals(2, Json.createReader(new java.io.StringReader(send(request("rest/monitor/monitors")).body())).readArray().size());
        Agent.Peer monitor = new Agent.Peer("monitor");
        // Screens are numbered from 0, so with two screens, nr 1 is the second one and 5 is out of
        // range.
        assertTrue(monitor.send("monitors").getString("data").contains("\"nr\":1"));
        // Over REST the url is base64, while the WebSocket call below sends it as plain text.
        String url = b64("data:text/html,<h1>Ekran 1</h1>");
        assertEquals(0, get("monitor/openUrl", "monitorNr", "1", "url", url, "fullScreen", "0").getInt("code"));
        assertEquals(0, monitor.send("openUrl", "monitorNr", 0, "url", "data:text/html,<h1>Ekran 0</h1>").getInt("code"));
        assertEquals(-401, get("monitor/openUrl", "monitorNr", "5", "url", url).getInt("code"));
    }

    @Test
    void messageReachesOtherPeersNotSender() throws Exception {
        Agent.Peer sender = new Agent.Peer("monitor");
        Agent.Peer other = new Agent.Peer("monitor");
        assertEquals(0, sender.send("message", "message", "merhaba").getInt("code"));
        // The other peer gets the bare text and not JSON, while the sender gets only its status.
        assertEquals("merhaba", other.next());
        // Waits one second to show the sender is not sent its own message.
        assertNull(sender.received.poll(1, TimeUnit.SECONDS));
        other.close();
        // Peers that connect while messages go out.
        List<Agent.Peer> joined = new CopyOnWriteArrayList<>();
        Thread joining = new Thread(() -> {
            // Stops at 100 peers; each constructor waits for its own handshake.
            while (joined.size() < 100)
                joined.add(new Agent.Peer("monitor"));
        });
        joining.start();
        int failed = 0;
        for (int i = 0; i < 200; i++)
            if (sender.send("message", "message", "m" + i).getInt("code") != 0)
                failed++;
        joining.join();
        joined.forEach(Agent.Peer::close);
        assertEquals(0, failed);
    }

    @Test
    void writesIsoToDisc() throws Exception {
        byte[] iso = new byte[300 * 1024];
        // Seed 7 makes the 300 KiB of content the same on every run.
        new java.util.Random(7).nextBytes(iso);
        File file = new File("target/test.iso");
        Files.write(file.toPath(), iso);
        // Deleting the disc file first means that whatever is read back comes from this write.
        Agent.DISC.delete();
        Agent.Peer cdrw = new Agent.Peer("cdrw");
        JsonObject st = cdrw.send("writeIso", "jobName", "deneme", "isoUrl", file.toURI().toString());
        assertEquals(0, st.getInt("code"), st.toString());
        // Only the first iso.length bytes are compared, because the written disc may be longer
        // than the image.
        assertArrayEquals(iso, Arrays.copyOf(Files.readAllBytes(Agent.DISC.toPath()), iso.length));
        // An ISO URL that does not exist answers -501.
        assertEquals(-501, cdrw.send("writeIso", "jobName", "yok", "isoUrl", "file:/yok/disk.iso").getInt("code"));
    }
}
