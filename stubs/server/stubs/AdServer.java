package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the ad server of the SDK (com.bd.sdk.opensdk.core.EventProcessor, SdkConfig.setServerUrl,
 * default http://127.0.0.1:18080/). A plain stand-in, not the real service. It answers:
 *   POST /api/ad      one ad built from the request (slot code id, ad type): key, expiry time, title, image url,
 *                     and for type 7 a video url and a reward; each served ad is kept by its key
 *   POST /api/check   valid only for the key of a served ad not yet expired
 *   POST /api/reward  verified only for the key of a served type 7 ad, with the reward it was served with
 *   POST /api/events, /api/stats, /api/dislike, /api/report   kept in memory, answer {"code":0}
 *   GET  /img/NAME    a PNG image (one solid colour); GET /video/NAME  bytes with a Content-Length
 * Run: java stubs.AdServer [PORT]
 */
public class AdServer {
    private static final long AD_LIFETIME_MS = 30 * 60 * 1000L;
    private static final int REWARD_AMOUNT = 10;
    private final HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Each served ad by its key: {ad type, expiry time in ms, reward amount, reward name}. */
    private final Map<String, String[]> served = new ConcurrentHashMap<>();
    private final AtomicLong lastKey = new AtomicLong(1000);

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** "PATH BODY" of each request, in order. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        received.add(path + " " + body);
        try {
            if (path.startsWith("/img/")) {
                send(ex, "image/png", png());
            } else if (path.startsWith("/video/")) {
                send(ex, "video/mp4", new byte[64 * 1024]);
            } else if (path.equals("/api/ad")) {
                send(ex, "application/json", ad(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/check")) {
                String[] ad = served.get(text(body, "key"));
                boolean valid = ad != null && Long.parseLong(ad[1]) > System.currentTimeMillis();
                send(ex, "application/json", ("{\"valid\":" + valid + "}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/reward")) {
                String[] ad = served.get(text(body, "key"));
                boolean verify = ad != null && "7".equals(ad[0]);
                send(ex, "application/json", ("{\"verify\":" + verify + ",\"data\":{\"reward_amount\":" + (verify ? ad[2] : "0")
                        + ",\"reward_name\":\"" + (verify ? ad[3] : "") + "\"}}").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                send(ex, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** One ad for the slot and type the request names, kept by its key. */
    private String ad(String request) {
        String codeId = text(request, "code_id");
        String type = number(request, "ad_type");
        String base = getBaseUrl();
        String key = String.valueOf(lastKey.incrementAndGet());
        long expiry = System.currentTimeMillis() + AD_LIFETIME_MS;
        String rewardName = "Reward " + codeId;
        served.put(key, new String[]{type, String.valueOf(expiry), String.valueOf(REWARD_AMOUNT), rewardName});
        return "{\"request_id\":\"" + text(request, "request_id") + "\",\"code\":0,\"message\":\"ok\",\"ads\":[{"
                + "\"key\":\"" + key + "\",\"expire_time\":" + expiry + ","
                + "\"code_id\":\"" + codeId + "\",\"ad_type\":" + type + ",\"title\":\"Ad " + codeId + "\","
                + "\"image_url\":\"" + base + "img/" + codeId + ".png\""
                + ("7".equals(type) ? ",\"video_url\":\"" + base + "video/" + codeId + ".mp4\",\"reward_amount\":"
                + REWARD_AMOUNT + ",\"reward_name\":\"" + rewardName + "\"" : "") + "}]}";
    }

    private static String text(String json, String key) {
        int i = json.indexOf("\"" + key + "\":\"");
        if (i < 0) {
            return "";
        }
        int start = i + key.length() + 4;
        return json.substring(start, json.indexOf('"', start));
    }

    private static String number(String json, String key) {
        int i = json.indexOf("\"" + key + "\":");
        if (i < 0) {
            return "0";
        }
        int start = i + key.length() + 3;
        int end = start;
        while (end < json.length() && (Character.isDigit(json.charAt(end)) || json.charAt(end) == '-')) {
            end++;
        }
        return end > start ? json.substring(start, end) : "0";
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, 0x3F51B5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("ad server stand-in on " + server.getBaseUrl());
    }
}
