// Test stand-in for the payout order-id server Redeem calls at
// https://payments.example/r_user/orderID.php (tests map payments.example to 127.0.0.1). Its
// certificate is made by keytool at start, and the tests' connections trust it.
package payments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class OrderIdServer {

    private static HttpsServer server;
    private static int count;
    private static volatile String lastOrderId;
    private static volatile String lastPassword;
    private static volatile boolean failNext;

    private OrderIdServer() {
    }

    // Starts the server once per JVM; later calls do nothing.
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            SSLContext tls = tls();
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            s.createContext("/r_user/orderID.php", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    drain(exchange.getRequestBody());
                    lastPassword = exchange.getRequestHeaders().getFirst("Password");
                    if (failNext) {
                        failNext = false;
                        exchange.sendResponseHeaders(500, -1);
                        exchange.close();
                        return;
                    }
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
        } catch (Exception e) {
            throw new IllegalStateException("Could not start the order-id server on 127.0.0.1:443", e);
        }
    }

    // A key and a certificate for payments.example, both trusted and served.
    private static SSLContext tls() throws Exception {
        File store = File.createTempFile("order-id-server", ".p12");
        store.delete();
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-validity", "2",
                "-dname", "CN=payments.example", "-ext", "SAN=dns:payments.example",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    public static String lastOrderId() {
        return lastOrderId;
    }

    // The Password header of the last request.
    public static String lastPassword() {
        return lastPassword;
    }

    // The next request fails with status 500 and no body.
    public static void failNext() {
        failNext = true;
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
