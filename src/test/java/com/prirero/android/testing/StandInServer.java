package com.prirero.android.testing;

import com.couchbase.lite.Manager;
import com.prirero.android.PrireRoApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * Starts the stand-in server (stubs/server: device store, directory service and event node) once per
 * JVM on a free port, and points the couchbase stand-in at it (system property cbl.store.url). Call
 * {@link #start()} in @BeforeClass, before Robolectric creates the application.
 * The app reaches the DS and the node at {@link #dsUrl()}: this machine's host name, which the app
 * does not take for the device itself.
 */
public final class StandInServer {

    private static final String PORT_PROPERTY = "standin.port";

    private StandInServer() {
    }

    public static synchronized void start() throws Exception {
        // The port property marks a finished start. It is set last, so a start that threw is tried
        // again by the next class.
        if (System.getProperty(PORT_PROPERTY) != null) {
            return;
        }
        File dir = new File("stubs/server");
        // The install runs only while node_modules is missing, and a failed install throws before
        // any port is taken.
        if (!new File(dir, "node_modules").isDirectory()) {
            run(new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir));
        }
        int port;
        // Port 0 has the system pick a free port. The socket is closed again so node can bind that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File log = new File("target/standin-server.log");
        log.getParentFile().mkdirs();
        final Process server = new ProcessBuilder("node", "server.js", "--port", String.valueOf(port),
                "--host", nodeAddress().getHostAddress())
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        // Ends node when the JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String storeUrl = "http://" + nodeAddress().getHostAddress() + ":" + port;
        // Polls every 200 ms for up to 60 s. A node process that has already exited fails at once
        // instead of waiting out the deadline.
        long deadline = System.currentTimeMillis() + 60000;
        while (!answers(storeUrl)) {
            if (!server.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("stand-in server did not start, see " + log);
            }
            Thread.sleep(200);
        }
        System.setProperty(Manager.STORE_URL_PROPERTY, storeUrl);
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
    }

    /** The DS (and app service) base URL, to be set as the app's DS override. */
    public static String dsUrl() throws IOException {
        return "http://" + InetAddress.getLocalHost().getHostName() + ":" + System.getProperty(PORT_PROPERTY) + "/api/v1/";
    }

    /** Saves the sample event's doc on its node again, as the organiser's tools do, through the edit; gives the status. */
    public static int editNodeDoc(String docId, UnaryOperator<String> edit) throws IOException {
        URL doc = new URL(PrireRoApplication.getInstance().getActiveEvent().getNodeUrl()
                + "/dbnode-ev-demoevent/" + docId);
        String current;
        try (InputStream in = doc.openStream()) {
            current = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        HttpURLConnection put = (HttpURLConnection) doc.openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = put.getOutputStream()) {
            out.write(edit.apply(current).getBytes(StandardCharsets.UTF_8));
        }
        return put.getResponseCode();
    }

    /** The loopback address this machine's host name stands for. */
    private static InetAddress nodeAddress() throws IOException {
        // If the host name resolves to a non-loopback address, node binds the plain loopback
        // address instead, so the port check and store URL both use loopback.
        InetAddress address = InetAddress.getByName(InetAddress.getLocalHost().getHostName());
        return address.isLoopbackAddress() ? address : InetAddress.getLoopbackAddress();
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/").openConnection();
            c.setConnectTimeout(500);
            // Only a 200 counts as up. Any other status, a refused connection or a timeout keeps
            // the loop polling.
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static void run(ProcessBuilder pb) throws Exception {
        // inheritIO puts npm's output in the test run's console. A nonzero exit throws with the
        // command line.
        if (pb.inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("failed: " + pb.command());
        }
    }
}
