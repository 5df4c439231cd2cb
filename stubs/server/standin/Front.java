package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The socket the app talks to. It hands each connection to the HTTP server behind it, adding
 * the "/" a proxy-form request line lacks when the URL has no path (Java's HttpURLConnection
 * sends `GET http://app.example:8989 HTTP/1.1` for the home header, which the JDK server would
 * refuse before any handler runs). The server answers `Connection: close`, so each connection
 * carries one request and only its first line needs a look.
 */
class Front {

    private final ServerSocket socket;
    private final int backendPort;
    private final ExecutorService executor;
    private volatile boolean closed;

    Front(int port, int backendPort, ExecutorService executor) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.backendPort = backendPort;
        this.executor = executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void accept() {
        while (!closed) {
            try {
                final Socket client = socket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void relay(final Socket client) {
        Socket backend = null;
        try {
            backend = new Socket(InetAddress.getLoopbackAddress(), backendPort);
            InputStream in = client.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                line.write(b);
                if (b == '\n' || line.size() > 16384) {
                    break;
                }
            }
            final OutputStream toBackend = backend.getOutputStream();
            toBackend.write(fixRequestLine(new String(line.toByteArray(), StandardCharsets.ISO_8859_1))
                    .getBytes(StandardCharsets.ISO_8859_1));
            final Socket back = backend;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pump(client, back);
                }
            });
            pump(backend, client);
        } catch (IOException e) {
            // the client or the server went away
        } finally {
            closeQuietly(client);
            closeQuietly(backend);
        }
    }

    /** `GET http://host:port HTTP/1.1` -> `GET http://host:port/ HTTP/1.1` (also before a `?`). */
    static String fixRequestLine(String line) {
        String[] parts = line.split(" ", 3);
        if (parts.length == 3 && parts[1].matches("[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]+(\\?.*)?")) {
            int q = parts[1].indexOf('?');
            String target = q < 0 ? parts[1] + "/" : parts[1].substring(0, q) + "/" + parts[1].substring(q);
            return parts[0] + " " + target + " " + parts[2];
        }
        return line;
    }

    /** Copies one socket's input to the other's output until either side ends. */
    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
