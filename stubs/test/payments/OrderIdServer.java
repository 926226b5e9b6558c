// Test stand-in for the payout order-id server Redeem calls at
// http://payments.example/r_user/orderID.php (tests map payments.example to 127.0.0.1).
package payments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class OrderIdServer {

    private static HttpServer server;
    private static int count;
    private static volatile String lastOrderId;

    private OrderIdServer() {
    }

    // Starts the server once per JVM; later calls do nothing.
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            s.createContext("/r_user/orderID.php", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    drain(exchange.getRequestBody());
                    byte[] body = (nextOrderId() + "\n").getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            });
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the order-id server on 127.0.0.1:80", e);
        }
    }

    public static String lastOrderId() {
        return lastOrderId;
    }

    private static synchronized String nextOrderId() {
        count++;
        lastOrderId = "ORDER" + count;
        return lastOrderId;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        while (in.read(buffer) != -1) {
            // discard the request body
        }
        in.close();
    }
}
