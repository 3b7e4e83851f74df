// Stand-in for the VPN provider's two servers, which cannot be reached from here: the file
// server of the server list and the auth API. It serves VPNServerList.csv beside this file and
// checks credentials against users.csv beside this file (username, SHA-256 hex of the password,
// active or disabled). Run: java stubs/provider/ProviderServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProviderServer {

    private static final Path DIR = Path.of("stubs", "provider");
    private static final Pattern AUTH_PATH = Pattern.compile("/auth/([^/]+)");
    private static final Pattern HASH = Pattern.compile("\"hash\"\\s*:\\s*\"([^\"]*)\"");
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ProviderServer::handle);
        server.start();
        System.out.println("Provider stand-in listening on port " + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher auth = AUTH_PATH.matcher(path);
        if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/VPNServerList.csv")) {
            Path list = DIR.resolve("VPNServerList.csv");
            exchange.getResponseHeaders().set("Last-Modified",
                    HTTP_DATE.format(Files.getLastModifiedTime(list).toInstant()));
            send(exchange, 200, Files.readAllBytes(list));
        } else if ("POST".equals(exchange.getRequestMethod()) && auth.matches()) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher hash = HASH.matcher(body);
            send(exchange, authorize(auth.group(1), hash.find() ? hash.group(1) : ""),
                    "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /** @return 404 for an unknown user, 401 for a disabled one, 405 for a wrong hash, else 200. */
    private static int authorize(String username, String hash) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("users.csv"))) {
            String[] user = line.split(",");
            if (user.length == 3 && user[0].equals(username)) {
                if (!"active".equals(user[2])) {
                    return 401;
                }
                return user[1].equalsIgnoreCase(hash) ? 200 : 405;
            }
        }
        return 404;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (status != 200) {
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
