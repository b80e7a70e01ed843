/*
 * Stand-in for the servers the app names (the vaccine / PDA server of every region, the
 * device-check server and the warehouse server): one loopback HTTP server, state in memory seeded
 * from stubs/data/. Runs reach it as their HTTP proxy (useAsProxy), so it receives the absolute
 * URL of every request and answers for every address. An https address is tunnelled (CONNECT) to a
 * second, TLS server on 127.0.0.1 with the same handler; its key is made once a JVM with the JDK's
 * keytool into a temporary store, which useAsProxy makes the runs' trust store.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String STORE_PASSWORD = "stubserver";
    private static final String KEY_STORE = "stubserver.keyStore";
    private static SSLContext tls;
    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket front;
    private final VaccineApi vaccine;
    private final WarehouseApi warehouse;

    private StubServer(HttpServer server, HttpsServer httpsServer, ServerSocket front, VaccineApi vaccine, WarehouseApi warehouse) {
        this.server = server;
        this.httpsServer = httpsServer;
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
            HttpHandler handler = ex -> {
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
            };
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", handler);
            server.start();
            final HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            httpsServer.createContext("/", handler);
            httpsServer.start();
            final ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            daemon(() -> {
                while (true) {
                    final Socket client = front.accept();
                    client.setTcpNoDelay(true);
                    daemon(() -> requests(client, server.getAddress().getPort(), httpsServer.getAddress().getPort()));
                }
            });
            return new StubServer(server, httpsServer, front, vaccine, warehouse);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The https server's TLS: an RSA key for the https address the app names (HttpConfig's
     * 203.0.113.10), made once a JVM by the JDK's keytool into a temporary PKCS12 store; its path
     * is kept in a system property, so that each test sandbox's copy of this class takes that key.
     * Robolectric installs Conscrypt as the first security provider before each test, and the
     * JDK's TLS server then fails its first handshake while it sets up its named groups; one
     * SSLEngine made here, before any test, sets them up first.
     */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                File store = new File(System.getProperty(KEY_STORE, ""));
                if (!store.isFile()) {
                    store = new File(Files.createTempDirectory("stubserver").toFile(), "key.p12");
                    store.getParentFile().deleteOnExit();
                    store.deleteOnExit();
                    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                            "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-dname", "CN=203.0.113.10",
                            "-ext", "SAN=ip:203.0.113.10", "-validity", "3650", "-storetype", "PKCS12",
                            "-keystore", store.getPath(), "-storepass", STORE_PASSWORD)
                            .redirectErrorStream(true).start();
                    keytool.getInputStream().readAllBytes();
                    if (keytool.waitFor() != 0) {
                        throw new IOException("keytool failed");
                    }
                    System.setProperty(KEY_STORE, store.getPath());
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, STORE_PASSWORD.toCharArray());
                }
                KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                managers.init(keys, STORE_PASSWORD.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                context.init(managers.getKeyManagers(), null, null);
                context.createSSLEngine();
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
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
        httpsServer.stop(0);
    }

    /*
     * The front port passes each connection on to the HttpServer, or, after a CONNECT (an https
     * address), tunnels it to the HttpsServer as it comes. The JVM's HttpURLConnection sends
     * a URL's non-ASCII characters (e.g. a Chinese name in a query) as raw UTF-8 bytes, which
     * HttpServer refuses with 400; Android's client sends them percent-encoded. So each plain request
     * line is passed on with its non-ASCII bytes percent-encoded; headers and body as they come.
     */
    private static void requests(Socket client, int plainPort, int tlsPort) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        byte[] line = line(in);
        boolean connect = line != null && new String(line, StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
        Socket inner = new Socket("127.0.0.1", connect ? tlsPort : plainPort);
        inner.setTcpNoDelay(true);
        OutputStream out = inner.getOutputStream();
        try {
            if (connect) {
                while ((line = line(in)) != null && !new String(line, StandardCharsets.ISO_8859_1).trim().isEmpty()) {
                    // the CONNECT's headers
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.getOutputStream().flush();
                daemon(() -> copy(inner.getInputStream(), client.getOutputStream(), -1, client, inner));
                copy(in, out, -1, client, inner);
                return;
            }
            daemon(() -> copy(inner.getInputStream(), client.getOutputStream(), -1, client, inner));
            while (line != null) {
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
                line = line(in);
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
        System.setProperty("javax.net.ssl.trustStore", System.getProperty(KEY_STORE));
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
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
