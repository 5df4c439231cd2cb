package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in for the app's made-up hosts (app.example, api.example, shop.example, ... all
 * https, :8989). The app reaches it through the proxy setting https.proxyHost=127.0.0.1 /
 * https.proxyPort=getPort(), trusting Tls.context(): each request comes through a CONNECT tunnel
 * (see Front) and is routed on its Host header + path.
 * Unknown hosts and paths answer 404. Content comes from stubs/server/seed.json.
 */
public class StandInServer {

    /** Where the seed is found when the working directory is the project folder. */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private Front front;
    private final State state;
    private final Router router = new Router();
    private final AtomicInteger requests = new AtomicInteger();

    private StandInServer(HttpServer server, State state) {
        this.server = server;
        this.state = state;
        Api[] apis = {new FilesApi(state), new HomeForumApi(state), new CircleApi(state), new AccountApi(state),
                new DiscoveryApi(state), new SunOrderApi(state), new ShopApi(state), new OrderApi(state)};
        for (Api api : apis) {
            api.register(router);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the default seed. */
    public static StandInServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    /** Starts a server on 127.0.0.1 with the given seed file. */
    public static StandInServer start(int port, Path seed) throws IOException {
        State state = State.load(seed);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        StandInServer s = new StandInServer(http, state);
        http.start();
        try {
            s.front = new Front(port, http.getAddress().getPort(), s.executor);
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    /** The port to give as https.proxyPort. */
    public int getPort() {
        return front.getPort();
    }

    /** The server's state (test hooks: setHomeAvailable, getLastSmsCode, markPaid). */
    public State getState() {
        return state;
    }

    public void stop() {
        if (front != null) {
            front.close();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** How many requests reached the server (tests check that nothing was sent). */
    public int getRequestCount() {
        return requests.get();
    }

    private void serve(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        try {
            Req req = Req.read(ex);
            Router.Match m = router.match(req);
            if (m == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            synchronized (state) {
                state.settle();
                answer = m.api.handle(m.name, req, m.vars);
            }
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                send(ex, raw.status, raw.contentType, raw.body);
            } else {
                send(ex, 200, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // one request a connection: see Front
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /** Runs the server alone: `java standin.StandInServer [port] [seed.json]` (port 8989 by default). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8989;
        Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
        StandInServer s = start(port, seed);
        System.out.println("Stand-in server on 127.0.0.1:" + s.getPort() + " (seed " + seed.toAbsolutePath() + ")");
    }
}
