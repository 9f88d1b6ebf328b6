/*
 * Stand-in for the app's servers: the app start service (AppStart.ashx), the config service, the
 * PE article API that serves each module's data, the image and poster services, and the Azure
 * Mobile Services cache tables and APIs. Later parts register their endpoints (push
 * registration, chat, feedback) on it with handle(path, handler).
 *
 * A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 only. Every answer is
 * computed from the data files under stubs/backend/data and from what clients posted (kept in
 * store), never canned.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    /**
     * Answers one request. Registered per path with handle(path, handler).
     */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** What clients have posted, readable by every handler. */
    public final Store store = new Store();
    /** The data files. */
    public final Data data;

    private Backend(int port, Data data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        Portal.register(this);
        Images.register(this);
        Azure.register(this);
        Feedback.register(this);
        Chat.register(this);
        Push.register(this);
        Documents.register(this);
    }

    /**
     * Starts the stand-in on 127.0.0.1. Port 0 picks a free port.
     */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port, Data.fromDefaultDir());
        backend.server.start();
        return backend;
    }

    /**
     * The base URL, e.g. http://127.0.0.1:8099 (no trailing slash).
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Registers the handler for one path, e.g. handle("/Contact/Create", r -> ...). Paths are
     * matched exactly, with repeated slashes collapsed and without a trailing slash.
     */
    public void handle(String path, Handler handler) {
        handlers.put(normalize(path), handler);
    }

    /**
     * Answers a request in-process, as the HTTP front does. Used where one endpoint answers with
     * another's data (the Azure ArticleCache table serves the module data).
     */
    public Reply dispatch(Request request) {
        Handler handler = handlers.get(normalize(request.path));
        if (handler == null) {
            return Reply.error(404, "no endpoint " + request.path);
        }
        try {
            return handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.error(500, String.valueOf(e));
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(Request.of(exchange));
        } catch (Exception e) {
            reply = Reply.error(400, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * java -cp ... backend.Backend [port] starts the stand-in (default port 8099) and keeps it
     * running until the process ends.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Backend backend = start(port);
        System.out.println("Backend stand-in at " + backend.url() + " serving " + backend.data.dir);
        Thread.currentThread().join();
    }
}
