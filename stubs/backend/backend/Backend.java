/*
 * Stand-in for the app's backend, which can't be had here: a small working server on this machine
 * for the hosts the app names (they reach it through a hosts file and a trust store given to the
 * JVM, see pom.xml), and Debian's microsocks as the SOCKS5 exit that the lines point at.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    public static final int SOCKS_PORT = 1080;
    public static final String SOCKS_USER = "libra";
    public static final String SOCKS_PASSWORD = "libra-exit";
    public static final String PAGE = "<html><body><h1>Libra page</h1></body></html>";

    /**
     * Starts the servers once for the JVM (a sandbox may load this class again) and microsocks
     * unless one already answers.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("backend.started") != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api.createContext("/", Backend::api);
        api.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
        api.start();
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        pages.createContext("/page.html", exchange -> reply(exchange, 200, PAGE, "text/html"));
        pages.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
        pages.start();

        if (!answers(SOCKS_PORT)) {
            Process socks = new ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", String.valueOf(SOCKS_PORT),
                    "-u", SOCKS_USER, "-P", SOCKS_PASSWORD).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(socks::destroy));
            for (int i = 0; i < 50 && !answers(SOCKS_PORT); i++) Thread.sleep(100);
        }
        System.setProperty("backend.started", "yes");
    }

    /**
     * The folder of config.json and servers.json; a test may point it at data of its own.
     */
    public static Path dataDir() {
        return Paths.get(System.getProperty("backend.data", System.getProperty("backend.dir")));
    }

    public static Path logFile(String name) {
        return Paths.get("target", "backend", name + ".log");
    }

    private static void api(HttpExchange exchange) throws IOException {
        try {
            String json = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/config.php": {
                    Path config = dataDir().resolve("config.json");
                    if (!Files.exists(config)) {
                        reply(exchange, 404, "not found", "text/plain");
                    } else {
                        answer(exchange, 0, new JSONObject(Files.readString(config)));
                    }
                    return;
                }
                case "/servers.php":
                    answer(exchange, 0, servers());
                    return;
                case "/connect.php": {
                    String country = query(exchange, "country");
                    JSONArray lines = servers().optJSONArray(country);
                    if (lines == null || lines.length() == 0) answer(exchange, 1, "no line for " + country);
                    else answer(exchange, 0, lines.getJSONObject(0));
                    return;
                }
                case "/api.php":
                case "/submit.php":
                case "/rate.php": {
                    Path log = logFile(path.substring(1, path.indexOf('.')));
                    Files.createDirectories(log.getParent());
                    Files.writeString(log, json + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    answer(exchange, 0, "");
                    return;
                }
                default:
                    reply(exchange, 404, "not found", "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e), "text/plain");
        }
    }

    private static JSONObject servers() throws Exception {
        return new JSONObject(Files.readString(dataDir().resolve("servers.json")));
    }

    // The app posts its JSON as base64 in the form field "data".
    private static String decode(String form) {
        for (String pair : form.split("&")) {
            if (pair.startsWith("data=")) {
                String value = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int retCode, Object data) throws Exception {
        reply(exchange, 200, new JSONObject().put("retCode", retCode).put("data", data).toString(), "application/json");
    }

    private static void reply(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "backend");
        thread.setDaemon(true);
        return thread;
    }
}
