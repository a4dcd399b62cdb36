/*
 * Replacement for the app's back-end (ProjectConfig.MAIN_URL, under /WeldeTec/), which can't be had.
 * It answers the form posts the app makes (JsonData or type) from a catalogue in stubs/data/catalogue.json,
 * keeps users, push ids, profiles and chat messages in memory for the run, and serves the images of
 * stubs/data (Logos/, CategoryImages/, UploadedImages/) and those sent to it in chat.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    private static HttpServer server;

    public static final Map<String, JSONObject> users = new HashMap<>();
    public static final Map<String, String> pushIds = new HashMap<>();
    public static final Map<String, JSONObject> profiles = new HashMap<>();
    public static final List<JSONObject> messages = new ArrayList<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    private static File data;
    private static JSONObject catalogue;
    private static int nextUserId = 1001;
    private static int nextUpload = 1;

    /** Starts the server on host:port (the system property weldetec.backend) once for this class loader. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) return;
        data = new File(System.getProperty("stubs.data", "stubs/data"));
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(data, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(address(System.getProperty("weldetec.backend")), 0);
        server.createContext("/WeldeTec/", Backend::handle);
        server.start();
    }

    static InetSocketAddress address(String hostAndPort) {
        String[] parts = hostAndPort.split(":");
        return new InetSocketAddress(parts[0], Integer.parseInt(parts[1]));
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/WeldeTec/".length());
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                byte[] image = image(name);
                if (image == null) reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else reply(exchange, 200, "image/png", image);
                return;
            }
            Map<String, String> form = form(exchange);
            JSONObject json = form.containsKey("JsonData") ? new JSONObject(form.get("JsonData")) : new JSONObject();
            JSONObject answer;
            synchronized (Backend.class) {
                answer = answer(name, form.get("type"), json);
            }
            if (answer == null) reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else reply(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] image(String path) throws IOException {
        if (path.startsWith("UploadedImages/") && uploads.containsKey(path)) return uploads.get(path);
        File file = new File(data, path);
        boolean served = path.matches("(Logos|CategoryImages|UploadedImages)/[^/]+") && file.isFile();
        return served ? Files.readAllBytes(file.toPath()) : null;
    }

    private static JSONObject result(String result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    public static JSONObject answer(String call, String type, JSONObject json) throws JSONException {
        switch (call) {
            case "RegisterUser": {
                String userId = String.valueOf(nextUserId++);
                users.put(userId, json);
                return result("success").put("userId", userId);
            }
            case "RegisterGCMID": {
                String userId = json.optString("userid");
                if (!users.containsKey(userId)) return result("Failure");
                pushIds.put(userId, json.optString("gcmid"));
                return result("success");
            }
            case "GetDataList": {
                JSONArray data = new JSONArray();
                JSONArray categories = catalogue.getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    data.put(new JSONObject().put("brandTypeId", category.getInt("id")).put("sectorTypeId", category.getInt("id"))
                            .put("type", category.getString("type")).put("categoryimages", category.getString("image")));
                }
                return result("success").put("data", data);
            }
            case "GetSectors": {
                JSONArray data = new JSONArray();
                JSONArray sectors = catalogue.getJSONArray("sectors");
                for (int i = 0; i < sectors.length(); i++) {
                    JSONObject sector = sectors.getJSONObject(i);
                    if (!"All".equals(type) && !String.valueOf(sector.getInt("category")).equals(type)
                            && !categoryName(sector.getInt("category")).equals(type)) continue;
                    data.put(new JSONObject().put("brandId", sector.getInt("id")).put("brandName", sector.getString("name"))
                            .put("logo", sector.getString("logo")).put("photo", sector.getString("logo"))
                            .put("sector_id", sector.getInt("id")).put("sector_name", sector.getString("name"))
                            .put("sector_uid", String.valueOf(sector.getInt("id"))));
                }
                return result("success").put("data", data);
            }
            case "GetFaqs": {
                JSONObject channel = channel(json.optString("typeuid"));
                if (channel == null) return result("Failure");
                JSONArray data = new JSONArray();
                JSONArray faqs = channel.getJSONArray("faqs");
                for (int i = 0; i < faqs.length(); i++) data.put(new JSONObject().put("faq", faqs.getString(i)));
                return result("success").put("Name", channel.getString("Name")).put("logo", channel.getString("logo"))
                        .put("emailId", channel.getString("emailId")).put("website", channel.getString("website"))
                        .put("phoneNumber", channel.getString("phoneNumber")).put("type", channel.getString("type"))
                        .put("data", data);
            }
            case "NotificationToChatting": {
                JSONObject channel = channel(json.optString("reciever"));
                JSONObject user = users.get(json.optString("sender"));
                if (channel == null) return result("Failure");
                String who = user == null ? "" : " " + user.optString("name");
                String welcome = "Welcome" + who + " to " + channel.getString("Name") + "! Ask us anything.";
                messages.add(new JSONObject().put("sender", json.optString("reciever")).put("reciever", json.optString("sender"))
                        .put("type", "text").put("msg", welcome));
                return result("success").put("msg", welcome);
            }
            case "ChatSendToWeb": {
                if (json.optString("type").equals("Image")) {
                    String file = "UploadedImages/upload" + nextUpload++ + ".jpg";
                    uploads.put(file, Base64.getMimeDecoder().decode(json.getString("msg")));
                    json.put("msg", file.substring("UploadedImages/".length()));
                }
                messages.add(json);
                return result("success");
            }
            case "UpdateUserInfo": {
                JSONObject profile = new JSONObject(json.toString());
                profile.put("specialization", json.optString("specialisation"));
                profile.put("totalWorkExperience", json.optString("yearWorkExperience") + " years "
                        + json.optString("monthWorkExperience") + " months");
                profiles.put(json.optString("userId"), profile);
                return result("success");
            }
            case "GetResumeDetail": {
                JSONObject profile = profiles.get(json.optString("userId"));
                if (profile == null) return result("Failure");
                return result("success").put("data", new JSONArray().put(profile));
            }
            default:
                return null;
        }
    }

    private static String categoryName(int id) throws JSONException {
        JSONArray categories = catalogue.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++)
            if (categories.getJSONObject(i).getInt("id") == id) return categories.getJSONObject(i).getString("type");
        return "";
    }

    /** The WeldeTec channel, or the sector whose id is that uid, with its category as its type; null if there is none. */
    private static JSONObject channel(String uid) throws JSONException {
        JSONObject channel = catalogue.getJSONObject("channel");
        if (channel.getString("uid").equals(uid)) return channel;
        JSONArray sectors = catalogue.getJSONArray("sectors");
        for (int i = 0; i < sectors.length(); i++) {
            JSONObject sector = sectors.getJSONObject(i);
            if (String.valueOf(sector.getInt("id")).equals(uid))
                return new JSONObject(sector.toString()).put("Name", sector.getString("name"))
                        .put("type", categoryName(sector.getInt("category")));
        }
        return null;
    }
}
