/*
 * Stand-in for the ad server (com.dalsaria.ad.url.ApiUrls) and for http://verify.example, which
 * can't be had here. JDK only. Neither host resolves: the app reaches this server through the
 * JVM's proxy setting (http.proxyHost/http.proxyPort), so each request names its host.
 *
 * Ad host: /api/config, /api/deviceinfo, /api/adlist and /api/adstats answer from a JSON data
 * file ({"apps": {appkey: {"secret", "miaozhenswitch", "admasterswitch", "ads": [...]}}}) after
 * decrypting the "key" parameter with the app's secret; an app key that the file does not list
 * gets code 2 "appkey not exist". /images/NAME.png is a plain solid PNG, one colour per name;
 * /videos/NAME is a small video file; anything else is 404.
 * Verify host: the code that a test's own call to setVerifyCode gave, else 404 (no code).
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StandInServer {

    private static volatile String verifyCode;

    private final ServerSocket socket;
    private final Map<String, Object> apps;
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private StandInServer(String dataFile) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        apps = map(map(new Json(json).value()).get("apps"));
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    new Thread(() -> handle(connection)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Serves the data file on a free port of this machine. */
    public static StandInServer start(String dataFile) throws IOException {
        return new StandInServer(dataFile);
    }

    /** Points this JVM's HTTP proxy setting at this server. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        return this;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** How many requests reached this path. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** The code that the verify host answers; null: none. For tests only. */
    public static void setVerifyCode(String code) {
        verifyCode = code;
    }

    // one HTTP/1.1 request a connection, its target in absolute form as a proxy receives it
    private void handle(Socket connection) {
        try (Socket c = connection) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            URI uri = new URI(requestLine[1]);
            Map<String, String> headers = new HashMap<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] request = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String host = uri.getHost() != null ? uri.getHost() : headers.get("host");
            String path = uri.getPath();
            hits.merge(path, 1, Integer::sum);

            String type = "application/json; charset=utf-8";
            byte[] body = null;
            if ("verify.example".equals(host)) {
                String code = verifyCode;
                body = code == null ? null : code.getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (path.startsWith("/api/")) {
                Map<String, String> params = form(uri.getRawQuery());
                params.putAll(form(new String(request, StandardCharsets.UTF_8)));
                String answer = api(path, params);
                body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                body = png(path);
                type = "image/png";
            } else if (path.startsWith("/videos/")) {
                body = Arrays.copyOf("\0\0\0\u0018ftypmp42".getBytes(StandardCharsets.ISO_8859_1), 2048);
                type = "video/mp4";
            }
            System.out.println("[stand-in] " + requestLine[0] + " " + host + path + (body == null ? " -> 404" : ""));
            String status = "200 OK";
            if (body == null) {
                status = "404 Not Found";
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            System.out.println("[stand-in] " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private String api(String path, Map<String, String> params) {
        Map<String, Object> app = map(apps.get(params.get("appkey")));
        if (app == null) {
            return "{\"code\":2,\"msg\":\"appkey not exist\"}";
        }
        Map<String, String> sent;
        try {
            sent = form(decrypt(params.get("key"), (String) app.get("secret")));
        } catch (Exception e) {
            return "{\"code\":1,\"msg\":\"key invalid\"}";
        }
        List<Object> ads = list(app.get("ads"));
        switch (path) {
            case "/api/config":
                return "{\"code\":0,\"miaozhenswitch\":" + Json.write(app.get("miaozhenswitch"))
                        + ",\"admasterswitch\":" + Json.write(app.get("admasterswitch")) + "}";
            case "/api/deviceinfo":
                return "{\"code\":0,\"msg\":\"ok\"}";
            case "/api/adlist":
                // an app with no ads configured gets no "ads" array
                return "{\"code\":0,\"msg\":\"ok\""
                        + (app.containsKey("ads") ? ",\"ads\":" + Json.write(ads) : "") + "}";
            case "/api/adstats":
                for (Object ad : ads) {
                    if (String.valueOf(map(ad).get("adid")).equals(sent.get("adid"))) {
                        return "{\"code\":0,\"msg\":\"available\"}";
                    }
                }
                return "{\"code\":0,\"msg\":\"offline\"}";
            default:
                return null;
        }
    }

    // the app's "key": Base64url(IV + AES/CBC(form)), keyed with the md5 hex of the secret
    private static String decrypt(String key, String secret) throws Exception {
        byte[] sealed = Base64.getUrlDecoder().decode(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(hex.toString().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(sealed, 0, 16));
        return new String(cipher.doFinal(sealed, 16, sealed.length - 16), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int colour = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                while (next() != '}') {
                    at--;
                    String name = (String) value();
                    next(); // ':'
                    object.put(name, value());
                    if (next() != ',') {
                        at--;
                    }
                }
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                while (next() != ']') {
                    at--;
                    array.add(value());
                    if (next() != ',') {
                        at--;
                    }
                }
                return array;
            }
            if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (char d; (d = text.charAt(at++)) != '"'; ) {
                    if (d == '\\') {
                        d = text.charAt(at++);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                            at += 4;
                        } else if (d == 'n') {
                            d = '\n';
                        } else if (d == 't') {
                            d = '\t';
                        }
                    }
                    s.append(d);
                }
                return s.toString();
            }
            int start = at - 1;
            while (at < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            return word.equals("null") ? null : Long.valueOf(word);
        }

        private char next() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return text.charAt(at++);
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder s = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    s.append(s.length() > 1 ? "," : "").append(write(e.getKey())).append(':')
                            .append(write(e.getValue()));
                }
                return s.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder s = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    s.append(s.length() > 1 ? "," : "").append(write(item));
                }
                return s.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder s = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    s.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
                }
                return s.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
