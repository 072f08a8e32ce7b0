/*
 * A stand-in for the app's backend server, for runs and tests on this machine. It serves every
 * ApiUrls address (base address + path, all POST) on 127.0.0.1 and computes each answer from one
 * JSON data file (stubs/backend.json):
 *   token            the "Token" header that every request except special_task must carry
 *   users            id, AuthToken, name, email, mobile, referral_code, referred_by, wallet
 *   amounts          referral_amount, min_redeem, max_redeem
 *   notice, latest_version, news [{id, news}], redeem_methods [{id, method}], special_task
 *   tasks            app id -> user id -> click / download / impression: [total, remaining]
 *   devices, redeem_requests   filled by store_gcm_no and redeem_amount
 * The live data is the field data; changes stay in memory and are never written to the file.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

    private static final String PATHS = "store_gcm_no|profile|app_version|task_details|my_team|news"
            + "|referral|redeem_methods|redeem_history|special_task|redeem_amount";
    /** The endpoints whose requests carry AuthToken, checked against their user. */
    private static final String SIGNED = "profile|referral|my_team|redeem_methods|redeem_history|redeem_amount";
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    public JSONObject data;
    private HttpServer server;

    public static BackendStub start(int port, File dataFile) throws IOException {
        final BackendStub stub = new BackendStub();
        try {
            stub.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.serve(exchange);
            }
        });
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (!path.matches(PATHS)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<String, String>();
        int imageSize = -1;
        if (type != null && type.startsWith("multipart/form-data")) {
            imageSize = parseMultipart(body, type, form);
        } else {
            parseForm(body, form);
        }
        // Each reader takes its text from its own key.
        String key = path.equals("task_details") ? "Message"
                : path.matches("store_gcm_no|app_version|my_team|news") ? "message" : "status";
        int status = 200;
        String text;
        try {
            text = answer(path, key, form, imageSize, exchange.getRequestHeaders().getFirst("Token")).toString();
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            status = 500;
            text = String.valueOf(e);
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    private JSONObject answer(String path, String key, Map<String, String> form, int imageSize, String token)
            throws JSONException {
        if (!path.equals("special_task") && !data.getString("token").equals(token)) {
            return reply("101", key, "Invalid request token");
        }
        String userField = path.matches("profile|referral|redeem_methods") ? "id"
                : path.matches("redeem_history|redeem_amount") ? "app_user_id" : "user_id";
        JSONObject user = findUser(form.get(userField));
        if (path.matches(SIGNED) && (user == null || !user.getString("AuthToken").equals(form.get("AuthToken")))) {
            return reply("102", key, "Your session has expired, please log in again");
        }
        JSONObject amounts = data.getJSONObject("amounts");
        JSONObject answer;
        switch (path) {
            case "store_gcm_no":
                JSONArray devices = data.getJSONArray("devices");
                for (int i = devices.length() - 1; i >= 0; i--) {
                    if (devices.getJSONObject(i).optString("user_id").equals(form.get("user_id"))) {
                        devices.remove(i);
                    }
                }
                devices.put(new JSONObject(form));
                return reply("0", key, "Device registered");

            case "app_version":
                String latest = data.getString("latest_version");
                if (compareVersions(String.valueOf(form.get("appversion")), latest) < 0) {
                    return reply("2", key, "Version " + latest + " is available, please update the app");
                }
                return reply("1", key, "The app is up to date");

            case "profile":
                answer = reply("1", key, "Profile found").put("Notice", data.optString("notice"));
                answer.put("list", new JSONArray().put(copy(user, "id", "name", "email", "mobile", "referral_code", "wallet")));
                return answer.put("amount", new JSONArray().put(copy(amounts, "referral_amount", "min_redeem", "max_redeem")));

            case "referral":
                answer = reply("1", key, "Referral found").put("list", new JSONArray().put(copy(user, "referral_code")));
                return answer.put("amount", new JSONArray().put(copy(amounts, "referral_amount")));

            case "my_team":
                return listed(select("users", "referred_by", user.getString("id"), "id", "name", "email", "mobile"),
                        key, "10", "No team members yet", "Team found");

            case "news":
                return listed(select("news", null, null, "id", "news"), key, "2", "No news yet", "News found");

            case "task_details":
                JSONObject app = data.getJSONObject("tasks").optJSONObject(String.valueOf(form.get("appid")));
                if (app == null) {
                    return reply("101", key, "No such app");
                }
                JSONObject counts = app.optJSONObject(String.valueOf(form.get("user_id")));
                answer = reply("1", key, "Task details found");
                for (String task : new String[]{"click", "download", "impression"}) {
                    JSONArray count = counts == null ? null : counts.optJSONArray(task);
                    answer.put(task + "_total_count", count == null ? 0 : count.get(0));
                    answer.put(task + "_remain_count", count == null ? 0 : count.get(1));
                }
                return answer;

            case "redeem_methods":
                return listed(select("redeem_methods", null, null, "id", "method"), key, "0", "No redeem methods",
                        "Redeem methods found");

            case "special_task":
                JSONObject task = new JSONObject().put("description", data.getString("special_task"));
                return reply("1", key, "Special task found").put("list", new JSONArray().put(task));

            case "redeem_history":
                return listed(select("redeem_requests", "app_user_id", user.getString("id"), "id", "redeem_method_id",
                        "amount", "paytm_no", "mobile", "operator", "bank_name", "ifsc", "ac_number", "ac_holder_name",
                        "status"), key, "0", "No redeem requests yet", "Redeem history found");

            default: // redeem_amount
                if (imageSize < 0) {
                    return reply("2", key, "Please attach the task image");
                }
                String given = String.valueOf(form.get("amount"));
                double amount = given.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(given) : Double.NaN;
                double wallet = user.getDouble("wallet");
                if (amount > wallet) {
                    return reply("3", key, "The amount is more than your wallet balance");
                }
                if (!(amount >= amounts.getDouble("min_redeem") && amount <= amounts.getDouble("max_redeem"))) {
                    return reply("4", key, "The amount must be from " + amounts.getString("min_redeem") + " to "
                            + amounts.getString("max_redeem") + " Rs");
                }
                JSONArray stored = data.getJSONArray("redeem_requests");
                form.remove("AuthToken");
                JSONObject request = new JSONObject(form);
                request.put("id", String.valueOf(stored.length() + 1));
                request.put("status", "Pending");
                request.put("image_size", imageSize);
                stored.put(request);
                user.put("wallet", wallet - amount);
                return reply("1", key, "Your redeem request is sent and pending");
        }
    }

    private JSONObject findUser(String id) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Copies of the items of data[array] whose field equals value (all of them when field is null). */
    private JSONArray select(String array, String field, String value, String... names) throws JSONException {
        JSONArray items = data.getJSONArray(array);
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (field == null || items.getJSONObject(i).optString(field).equals(value)) {
                list.put(copy(items.getJSONObject(i), names));
            }
        }
        return list;
    }

    private static JSONObject listed(JSONArray list, String key, String emptyCode, String empty, String found)
            throws JSONException {
        return list.length() == 0 ? reply(emptyCode, key, empty) : reply("1", key, found).put("list", list);
    }

    private static JSONObject reply(String code, String key, String text) throws JSONException {
        return new JSONObject().put("code", code).put(key, text);
    }

    /** The named values of source as strings (a JSON null stays null). */
    private static JSONObject copy(JSONObject source, String... names) throws JSONException {
        JSONObject to = new JSONObject();
        for (String name : names) {
            Object value = source.opt(name);
            to.put(name, value == null || value == JSONObject.NULL ? value : String.valueOf(value));
        }
        return to;
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part counts 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    private static void parseForm(byte[] body, Map<String, String> form) {
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Puts the text parts into form and answers the size of the file part "image", or -1 without one. */
    private static int parseMultipart(byte[] body, String type, Map<String, String> form) {
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        // One char per byte, so offsets and lengths are byte counts.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int imageSize = -1;
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int start = text.indexOf("\r\n", at) + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            if (end < 0) {
                break;
            }
            String part = text.substring(start, end);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            Matcher name = PART_NAME.matcher(headers);
            name.find();
            if (headers.contains("filename=")) {
                if (name.group(1).equals("image")) {
                    imageSize = content.length();
                }
            } else {
                form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
        return imageSize;
    }
}
