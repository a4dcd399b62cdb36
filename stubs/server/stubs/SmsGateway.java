/*
 * Replacement for the SMS gateway the app posts its verification texts to (ProjectConfig.Verify,
 * /WebSMS/SMSAPI.jsp), which can't be had. It records the last text sent to each mobileno, so that a run
 * can read the code, and answers in plain text as a gateway does.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {

    private static HttpServer server;

    public static final Map<String, String> sent = new HashMap<>();

    /** Starts the gateway on host:port (the system property weldetec.sms) once for this class loader. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(Backend.address(System.getProperty("weldetec.sms")), 0);
        server.createContext("/WebSMS/SMSAPI.jsp", SmsGateway::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = Backend.form(exchange);
        String mobileno = form.get("mobileno"), message = form.get("message");
        if (mobileno == null || mobileno.isEmpty() || message == null) {
            Backend.reply(exchange, 400, "text/plain", "ERROR: mobileno and message are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (sent) {
            sent.put(mobileno, message);
        }
        System.out.println("SMS to " + mobileno + ": " + message);
        Backend.reply(exchange, 200, "text/plain", ("Message sent to " + mobileno).getBytes(StandardCharsets.UTF_8));
    }
}
