package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the crash-collection server that CrashLogs.sendLog posts to (set by the
 * system property crash.log.url, default http://127.0.0.1:18081/). It accepts POSTs on any path,
 * answers 200, and keeps each body as a file (crash-N.json) in the given directory.
 * Run: java stubs.CrashCollector PORT DIR
 */
public class CrashCollector implements HttpHandler {

    private final HttpServer server;
    private final File dir;
    private int received;

    public CrashCollector(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public CrashCollector start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(AdServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                received++;
                Files.write(new File(dir, "crash-" + received + ".json").toPath(), body.getBytes(StandardCharsets.UTF_8));
            }
            System.out.println("CrashCollector: received " + body.length() + " chars on " + exchange.getRequestURI());
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        File dir = new File(args.length > 1 ? args[1] : "crash-collector");
        new CrashCollector(port, dir).start();
        System.out.println("CrashCollector listening on http://127.0.0.1:" + port + "/, keeping bodies in " + dir.getAbsolutePath());
    }
}
