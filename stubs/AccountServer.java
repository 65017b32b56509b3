// Stand-in for the app's account server (URLs.PARENT_URL), which can't be had here: a small server
// on 127.0.0.1 that answers URLs.ACCOUNT_SUBMIT as the app expects.
// Run: java stubs/AccountServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        // Registered numbers, kept while the server runs.
        Set<String> registered = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Account/signUp.php", exchange -> {
            String phone = null;
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && URLDecoder.decode(field[0], StandardCharsets.UTF_8).equals("phone")) {
                    phone = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
                }
            }
            String reply;
            if (phone == null || phone.isEmpty()) {
                reply = "{\"response\":false,\"message\":\"No phone number was sent.\"}";
            } else if (!phone.matches("\\+?[0-9]{9,15}")) {
                reply = "{\"response\":false,\"message\":\"A phone number is an optional + and 9 to 15 digits.\"}";
            } else {
                registered.add(phone);
                reply = "{\"response\":true}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        System.out.println("Account server stand-in on http://127.0.0.1:" + port + "/");
    }
}
