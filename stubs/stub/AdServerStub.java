// A stand-in for the ad server that the ad SDK's AdServerHandler posts its ad requests to: it answers from a
// data file (stubs/ad-server.json) on 127.0.0.1 and serves the asset files that its ads name.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServerStub {
    private AdServerStub() {
    }

    /** Runs the stand-in: arguments port (0 for any free one) and data file. */
    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/ad-server.json");
        System.out.println("ad server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the stand-in. Data: {"placements": {id: [ad, ...]}, "assets": {name: content}}, an ad
     * being {"markupType", "markup", "assets": [asset names]}. POST / with {"placementId", "adCount"}
     * answers {"requestId", "ads"}: the placement's first adCount ads, asset names turned into
     * "assetUrls"; GET /assets/NAME answers the asset's content, or 404.
     */
    public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
        final JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String assetBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/assets/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                    JSONArray placed = data.getJSONObject("placements").optJSONArray(String.valueOf(request.getLong("placementId")));
                    JSONArray ads = new JSONArray();
                    for (int i = 0; placed != null && i < Math.min(request.getInt("adCount"), placed.length()); i++) {
                        JSONObject ad = new JSONObject(placed.getJSONObject(i).toString());
                        JSONArray names = (JSONArray) ad.remove("assets");
                        JSONArray urls = new JSONArray();
                        for (int j = 0; names != null && j < names.length(); j++) {
                            urls.put(assetBase + names.getString(j));
                        }
                        ads.put(ad.put("assetUrls", urls));
                    }
                    reply(exchange, 200, new JSONObject().put("requestId", UUID.randomUUID().toString()).put("ads", ads).toString());
                } catch (JSONException e) {
                    reply(exchange, 400, e.getMessage());
                }
            }
        });
        server.createContext("/assets/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/assets/".length());
                String content = data.optJSONObject("assets").optString(name, null);
                reply(exchange, content != null ? 200 : 404, content != null ? content : "no asset " + name);
            }
        });
        server.start();
        return server;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
