// Stand-in for the app's own web service (not available here): an in-memory HTTP server on
// 127.0.0.1 answering the paths ApiClient's callers use, seeded from stubs/webservice/seed.json.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStandIn {

    // Fields holding ids of another collection; responses carry those objects instead.
    private static final String[][] REFS = {{"location", "location"}, {"photo", "photo"},
            {"photos", "venuephoto"}, {"reviews", "review"}};
    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type: *(\\S+)");

    private final Map<String, Map<String, JSONObject>> store = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private long lastId;

    public static WebServiceStandIn start() {
        try {
            WebServiceStandIn ws = new WebServiceStandIn();
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/webservice/seed.json")), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String coll = it.next();
                JSONArray items = seed.getJSONArray(coll);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.has("data"))
                        ws.images.put(coll + "/" + item.getString("id"),
                                Base64.getDecoder().decode((String) item.remove("data")));
                    ws.table(coll).put(item.getString("id"), item);
                }
            }
            ws.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ws.server.createContext("/", ws::handle);
            ws.server.start();
            return ws;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, JSONObject> table(String coll) {
        return store.computeIfAbsent(coll, k -> new LinkedHashMap<>());
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String host = ex.getRequestHeaders().getFirst("Host");
        byte[] in = ex.getRequestBody().readAllBytes();
        int status = 200;
        Object body;
        try {
            JSONObject found = p.length > 1 ? store.getOrDefault(p[0], Map.of()).get(p[1]) : null;
            if (ex.getRequestMethod().equals("GET") && p.length == 3 && found != null
                    && images.containsKey(p[0] + "/" + p[1])) {
                send(ex, 200, found.optString("contentType"), images.get(p[0] + "/" + p[1]));
                return;
            }
            body = route(ex.getRequestMethod(), p, found, query(ex.getRequestURI().getRawQuery()), in,
                    ex.getRequestHeaders().getFirst("Content-Type"), host);
            if (body == null) {
                status = 404;
                body = new JSONObject().put("error", "Not found");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String method, String[] p, JSONObject found, Map<String, String> q, byte[] in,
                         String type, String host) throws JSONException {
        if (method.equals("GET")) {
            if (p[0].equals("venue") && p.length == 2 && p[1].equals("findNearBy"))
                return nearBy(q, host);
            if (p[0].equals("user") && p.length == 2 && p[1].equals("findByUid")) {
                JSONArray users = new JSONArray();
                for (JSONObject u : table("user").values())
                    if (u.optString("uid").equals(q.get("uid"))) users.put(out("user", u, host));
                return new JSONObject().put("count", users.length()).put("user", users);
            }
            return found == null || p.length != 2 ? null : out(p[0], found, host);
        }
        if (type != null && type.startsWith("multipart/form-data"))
            return upload(p[0], new String(in, StandardCharsets.ISO_8859_1),
                    "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), host);
        JSONObject req = new JSONObject(in.length == 0 ? "{}" : new String(in, StandardCharsets.UTF_8));
        if (p.length == 1)
            return out(p[0], create(p[0], req), host);
        if (found == null)
            return null;
        if (p.length == 3 && p[2].equals("addPhoto")) {
            found.getJSONArray("photos").put(req.getString("venuePhotoId"));
            return out(p[0], found, host).getJSONArray("photos");
        }
        if (p.length == 3 && p[2].equals("addReview")) {
            found.getJSONArray("reviews").put(req.getString("reviewId"));
            return out(p[0], found, host);
        }
        if (p.length != 2)
            return null;
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            String key = it.next();
            found.put(key, req.get(key));
        }
        return out(p[0], found.put("updatedAt", Instant.now().toString()), host);
    }

    // Venues of category cat within maxDis km of (lat, lng), nearest first, "dis" in km.
    private JSONObject nearBy(Map<String, String> q, String host) throws JSONException {
        double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
        List<JSONObject> venues = new ArrayList<>();
        for (JSONObject v : table("venue").values()) {
            JSONObject location = table("location").get(v.optString("location"));
            JSONObject coordinate = location == null ? null : table("coordinate").get(location.optString("latLngs"));
            if (coordinate == null || !v.optString("category").equalsIgnoreCase(q.get("cat")))
                continue;
            JSONArray lngLat = coordinate.getJSONArray("coordinates");
            double dLat = Math.toRadians(lngLat.getDouble(1) - lat), dLng = Math.toRadians(lngLat.getDouble(0) - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(lngLat.getDouble(1))) * Math.pow(Math.sin(dLng / 2), 2);
            double dis = 2 * 6371 * Math.asin(Math.sqrt(h));
            if (dis <= Double.parseDouble(q.get("maxDis")))
                venues.add(out("venue", v, host).put("dis", Math.round(dis * 100) / 100.0));
        }
        venues.sort(Comparator.comparingDouble(v -> v.optDouble("dis")));
        return new JSONObject().put("venues", new JSONArray(venues));
    }

    // Stores the multipart file part as a new entry of coll; the other parts become its fields.
    private JSONObject upload(String coll, String body, String boundary, String host) throws JSONException {
        JSONObject photo = new JSONObject();
        byte[] data = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head), file = FILE.matcher(head), type = TYPE.matcher(head);
            if (file.find()) {
                data = content;
                photo.put("filename", file.group(1)).put("contentType", type.find() ? type.group(1) : "image/jpeg");
            } else if (name.find()) {
                photo.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        if (data == null)
            throw new JSONException("No file part");
        create(coll, photo);
        images.put(coll + "/" + photo.getString("id"), data);
        return out(coll, photo, host);
    }

    private JSONObject create(String coll, JSONObject o) throws JSONException {
        if (coll.equals("venue")) {
            JSONObject defaults = new JSONObject(
                    "{approved:false,rating:0,url:'',email:'',contact:'',photos:[],reviews:[]}");
            for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!o.has(key)) o.put(key, defaults.get(key));
            }
        }
        String now = Instant.now().toString();
        o.put("id", String.format("%024x", ++lastId)).put("createdAt", now).put("updatedAt", now);
        table(coll).put(o.getString("id"), o);
        return o;
    }

    // A copy with referenced ids replaced by their objects; stored images get their URL as prefix + suffix.
    private JSONObject out(String coll, JSONObject o, String host) throws JSONException {
        JSONObject r = new JSONObject(o.toString());
        if (images.containsKey(coll + "/" + o.getString("id")))
            r.put("prefix", "http://" + host + "/" + coll + "/").put("suffix", o.getString("id") + "/" + o.getString("filename"));
        for (String[] ref : REFS) {
            Object v = r.opt(ref[0]);
            if (v instanceof JSONArray) {
                JSONArray refs = new JSONArray();
                for (int i = 0; i < ((JSONArray) v).length(); i++) {
                    JSONObject target = table(ref[1]).get(((JSONArray) v).getString(i));
                    if (target != null) refs.put(out(ref[1], target, host));
                }
                r.put(ref[0], refs);
            } else if (v instanceof String && table(ref[1]).containsKey(v)) {
                r.put(ref[0], out(ref[1], table(ref[1]).get(v), host));
            }
        }
        return r;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
