/*
 * Stand-in for the company's servers (the splash service, the shop's recent_activity.php and the
 * image hosts), which can't be reached here. The app keeps its URLs: the JVM's HTTP proxy setting
 * sends its requests here, and this server answers by the path and query of the full URL, from
 * company.json beside it. recent_activity.php answers as MCrypt decrypts: hex text of AES-128-CBC,
 * zero-padded, with the same key and IV.
 *
 * On its own: java standin.CompanyServer [port] (README).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyServer {

    static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    /** What the server answers from; a caller may change it while the server runs. */
    public final JSONObject data;
    /** Each request's method and full URL, in order. */
    public final List<String> requests = new ArrayList<>();

    private final HttpServer server;

    public CompanyServer(int port) throws Exception {
        data = new JSONObject(new String(read("company.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        try {
            if (path.equals("/menu/apps_splash.php")) {
                JSONObject answer = new JSONObject();
                JSONObject splash = data.getJSONObject("splash").optJSONObject(String.valueOf(query.get("company_id")));
                if (splash != null) {
                    answer.put("splash", splash);
                }
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/menu/recent_activity.php") && exchange.getRequestMethod().equals("POST")) {
                JSONObject company = data.getJSONObject("recent_activity").optJSONObject(String.valueOf(query.get("company_id")));
                JSONObject records = company == null ? null : company.optJSONObject(String.valueOf(query.get("jky")));
                JSONObject answer = new JSONObject();
                answer.put("inquiries", records == null ? new JSONArray() : records.getJSONArray("inquiries"));
                answer.put("search_histories", records == null ? new JSONArray() : records.getJSONArray("search_histories"));
                send(exchange, 200, "text/plain", encrypt(answer.toString()).getBytes(StandardCharsets.US_ASCII));
            } else if (data.getJSONObject("images").has(url)) {
                send(exchange, 200, "image/png", read(data.getJSONObject("images").getString(url)));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static String encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        plain = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = CompanyServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("No file " + name);
            }
            return in.readAllBytes();
        }
    }

    public static void main(String[] args) throws Exception {
        CompanyServer server = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Company stand-in server on 127.0.0.1:" + server.port()
                + "; send the app's requests here with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
