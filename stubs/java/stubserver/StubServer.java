/*
 * Stand-in for the servers the app names (the vaccine / PDA server of every region, the
 * device-check server and the warehouse server): one loopback HTTP server, state in memory seeded
 * from stubs/data/. Runs reach it as their HTTP proxy (useAsProxy), so it receives the absolute
 * URL of every request and answers for every address.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final ServerSocket front;
    private final VaccineApi vaccine;
    private final WarehouseApi warehouse;

    private StubServer(HttpServer server, ServerSocket front, VaccineApi vaccine, WarehouseApi warehouse) {
        this.server = server;
        this.front = front;
        this.vaccine = vaccine;
        this.warehouse = warehouse;
    }

    public static StubServer start() {
        return start(0);
    }

    static StubServer start(int port) {
        try {
            File dataDir = new File("stubs/data");
            final LicenceApi licence = new LicenceApi();
            final WarehouseApi warehouse = new WarehouseApi(dataDir);
            final VaccineApi vaccine = new VaccineApi(dataDir);
            // Without it HttpServer's header and body writes wait on the client's delayed ACK: ~40 ms a
            // request on a kept-alive connection. Read once, when the first HttpServer is made.
            System.setProperty("sun.net.httpserver.nodelay", "true");
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                try {
                    if (!licence.handle(ex) && !warehouse.handle(ex) && !vaccine.handle(ex)) {
                        ex.sendResponseHeaders(404, -1);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    ex.close();
                }
            });
            server.start();
            final ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            daemon(() -> {
                while (true) {
                    final Socket client = front.accept();
                    final Socket inner = new Socket("127.0.0.1", server.getAddress().getPort());
                    client.setTcpNoDelay(true);
                    inner.setTcpNoDelay(true);
                    daemon(() -> requests(client, inner));
                    daemon(() -> copy(inner.getInputStream(), client.getOutputStream(), -1, client, inner));
                }
            });
            return new StubServer(server, front, vaccine, warehouse);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    /**
     * The vaccine server's state, for tests that read what a screen sent. Each server answers
     * under its own lock: a test holding it keeps the answers back, as a network's delay does.
     */
    public VaccineApi vaccine() {
        return vaccine;
    }

    public WarehouseApi warehouse() {
        return warehouse;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    /*
     * The front port passes each connection on to the HttpServer. The JVM's HttpURLConnection sends
     * a URL's non-ASCII characters (e.g. a Chinese name in a query) as raw UTF-8 bytes, which
     * HttpServer refuses with 400; Android's client sends them percent-encoded. So each request
     * line is passed on with its non-ASCII bytes percent-encoded; headers and body as they come.
     */
    private static void requests(Socket client, Socket inner) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        OutputStream out = inner.getOutputStream();
        try {
            byte[] line;
            while ((line = line(in)) != null) {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                for (byte b : line) {
                    if (b < 0) {
                        head.write(String.format("%%%02X", b & 0xff).getBytes(StandardCharsets.US_ASCII));
                    } else {
                        head.write(b);
                    }
                }
                long length = 0;
                String header;
                do {
                    line = line(in);
                    if (line == null) {
                        return;
                    }
                    head.write(line);
                    header = new String(line, StandardCharsets.ISO_8859_1).trim();
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Long.parseLong(header.substring(15).trim());
                    }
                } while (!header.isEmpty());
                out.write(head.toByteArray());
                copy(in, out, length, null, null);
                out.flush();
            }
        } finally {
            client.close();
            inner.close();
        }
    }

    /** One line with its line end, or null at the end of the stream. */
    private static byte[] line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            line.write(b);
            if (b == '\n') {
                break;
            }
        }
        return line.size() == 0 ? null : line.toByteArray();
    }

    /** Copies length bytes (-1: up to the end of the stream, then closes both sockets). */
    private static void copy(InputStream in, OutputStream out, long length, Socket a, Socket b) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        try {
            while (length != 0 && (n = in.read(buf, 0, length < 0 ? buf.length : (int) Math.min(buf.length, length))) != -1) {
                out.write(buf, 0, n);
                out.flush();
                length -= length < 0 ? 0 : n;
            }
        } finally {
            if (a != null) {
                a.close();
                b.close();
            }
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // connection or server closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void useAsProxy() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
    }

    /** The request's query parameters, decoded (UTF-8). The callers send every request as a GET. */
    static Map<String, String> params(HttpExchange ex) {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    /** The vaccine and device-check servers' reply: {"statusCode": "...", "message": ...}. */
    static void reply(HttpExchange ex, String statusCode, Object message) throws IOException {
        reply(ex, statusCode, message, new JsonObject());
    }

    /** The same, with the members of extra beside statusCode and message. */
    static void reply(HttpExchange ex, String statusCode, Object message, JsonObject extra) throws IOException {
        Gson gson = new Gson();
        extra.addProperty("statusCode", statusCode);
        extra.add("message", gson.toJsonTree(message));
        send(ex, "application/json;charset=UTF-8", gson.toJson(extra).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Manual runs: java stubserver.StubServer [port] — starts the server and prints its port. */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.port());
    }
}
