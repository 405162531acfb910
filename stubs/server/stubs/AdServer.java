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

import javax.imageio.ImageIO;

/**
 * STAND-IN for the ad server of the SDK (com.bd.sdk.opensdk.core.EventProcessor, SdkConfig.setServerUrl,
 * default http://127.0.0.1:18080/). A plain stand-in, not the real service. It answers:
 *   POST /api/ad      one ad built from the request (slot code id, ad type): title, image url, video url for type 7
 *   POST /api/check   a cached splash ad stays valid
 *   POST /api/reward  reward verified, amount and name taken from the request
 *   POST /api/events, /api/stats, /api/dislike, /api/report   kept in memory, answer {"code":0}
 *   GET  /img/NAME    a PNG image (one solid colour); GET /video/NAME  bytes with a Content-Length
 * Run: java stubs.AdServer [PORT]
 */
public class AdServer {
    private final HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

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
                send(ex, "application/json", "{\"valid\":true}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/reward")) {
                send(ex, "application/json", ("{\"verify\":true,\"data\":{\"reward_amount\":" + number(body, "reward_amount")
                        + ",\"reward_name\":\"" + text(body, "reward_name") + "\"}}").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                send(ex, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** One ad for the slot and type the request names. */
    private String ad(String request) {
        String codeId = text(request, "code_id");
        String type = number(request, "ad_type");
        String base = getBaseUrl();
        return "{\"request_id\":\"" + text(request, "request_id") + "\",\"code\":0,\"message\":\"ok\",\"ads\":[{"
                + "\"code_id\":\"" + codeId + "\",\"ad_type\":" + type + ",\"title\":\"Ad " + codeId + "\","
                + "\"image_url\":\"" + base + "img/" + codeId + ".png\""
                + ("7".equals(type) ? ",\"video_url\":\"" + base + "video/" + codeId + ".mp4\"" : "") + "}]}";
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

    private static byte[] readAll(InputStream in) throws IOException {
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
