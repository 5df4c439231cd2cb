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
 * The socket the app talks to: an HTTPS proxy. The made-up hosts are served over HTTPS only, so
 * each connection must open with `CONNECT host:port`; it is then tunnelled to the HTTPS server
 * behind. A plain-HTTP request is refused with 400 and never reaches a route. The server answers
 * `Connection: close`, so each tunnel carries one request.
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
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0 && head.size() < 16384) {
                head.write(b);
                byte[] h = head.toByteArray();
                if (h.length >= 4 && h[h.length - 4] == '\r' && h[h.length - 3] == '\n'
                        && h[h.length - 2] == '\r' && h[h.length - 1] == '\n') {
                    break;
                }
            }
            OutputStream out = client.getOutputStream();
            if (!new String(head.toByteArray(), StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                out.write(("HTTP/1.1 400 Bad Request\r\nContent-Type: text/plain\r\nContent-Length: 18\r\n"
                        + "Connection: close\r\n\r\nHTTPS is required.").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            backend = new Socket(InetAddress.getLoopbackAddress(), backendPort);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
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
