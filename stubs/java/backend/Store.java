// Stand-in for the app's backend: the in-memory store of the replacement server, seeded from
// stubs/backend/seed.json (system property backend.seed). Tables are lists of JSON objects.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Store {
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final JsonObject version;
    final JsonObject config;
    /** SMS codes sent, by mobile number. */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** Uploaded images, by path (served instead of a placeholder). */
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private int nextId = 1000;
    private final Random random = new Random();

    Store(String seedPath) throws IOException {
        JsonObject seed;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        version = seed.getAsJsonObject("version");
        config = seed.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(e.getKey(), rows);
        }
        for (JsonObject room : all("rooms")) room.addProperty("paidUntil", month(s(room, "paidUntil")));
    }

    List<JsonObject> all(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) tables.put(table, rows = new ArrayList<>());
        return rows;
    }

    /** The first row of the table whose key equals value, or null. */
    JsonObject find(String table, String key, String value) {
        for (JsonObject o : all(table)) if (s(o, key).equals(value)) return o;
        return null;
    }

    JsonObject get(String table, String id) {
        return id == null || id.isEmpty() ? null : find(table, "id", id);
    }

    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(table)) if (s(o, key).equals(value)) out.add(o);
        return out;
    }

    JsonObject add(String table, JsonObject row) {
        all(table).add(row);
        return row;
    }

    String newId(String prefix) {
        return prefix + (++nextId);
    }

    String newCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        return code;
    }

    /** Checks and uses up the code last sent to mobile. */
    boolean takeCode(String mobile, String code) {
        if (code == null || code.isEmpty() || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    // ---- values ----

    static String s(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        try {
            return Integer.parseInt(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** A month as yyyy-MM; "now", "now-3", "now+2" count from the current month. */
    static String month(String v) {
        if (!v.startsWith("now")) return v;
        int add = v.length() > 3 ? Integer.parseInt(v.substring(3).replace("+", "")) : 0;
        return fromIndex(monthIndex(new SimpleDateFormat("yyyy-MM").format(new Date())) + add);
    }

    /** yyyy-MM as a running month number, -1 if it does not parse. */
    static int monthIndex(String ym) {
        try {
            String[] p = ym.trim().split("-");
            int m = Integer.parseInt(p[1]);
            return m < 1 || m > 12 ? -1 : Integer.parseInt(p[0]) * 12 + m - 1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String fromIndex(int idx) {
        return String.format("%04d-%02d", idx / 12, idx % 12 + 1);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else o.addProperty((String) kv[k], v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    // ---- shared views ----

    JsonObject community(JsonObject room) {
        return get("communities", s(room, "communityId"));
    }

    /** "1栋1单元101" */
    String roomLabel(JsonObject room) {
        JsonObject b = get("buildings", s(room, "buildingId")), u = get("units", s(room, "unitId"));
        return s(b, "name") + s(u, "name") + s(room, "name");
    }

    /** "阳光小区1栋1单元101" */
    String combination(JsonObject room) {
        return s(community(room), "name") + roomLabel(room);
    }

    JsonObject proprietorOf(String userId) {
        return find("proprietors", "userId", userId);
    }

    /** The bindings of a proprietor, in order: the default community first. */
    List<JsonObject> bindings(String proprietorId) {
        return proprietorId == null || proprietorId.isEmpty() ? new ArrayList<JsonObject>() : where("bindings", "proprietorId", proprietorId);
    }

    List<JsonObject> userBindings(String userId) {
        return where("bindings", "userId", userId);
    }

    /** One entry of LoginResp.singleObject.sysCommunityVoListBean / DefaultCommunityResp.data. */
    JsonObject communityVo(JsonObject binding) {
        JsonObject room = get("rooms", s(binding, "roomId"));
        return obj("id", s(binding, "id"), "communityId", s(room, "communityId"), "communityName", s(community(room), "name"),
                "buildingId", s(room, "buildingId"), "unitId", s(room, "unitId"), "roomId", s(room, "id"),
                "roomName", s(room, "name"), "combinationName", combination(room));
    }

    JsonObject loginObject(JsonObject user) {
        JsonObject p = proprietorOf(s(user, "id"));
        JsonArray list = new JsonArray();
        List<JsonObject> bs = bindings(s(p, "id"));
        for (JsonObject b : bs) list.add(communityVo(b));
        JsonObject c = bs.isEmpty() ? null : community(get("rooms", s(bs.get(0), "roomId")));
        return obj("id", s(user, "id"), "name", s(user, "name"), "loginName", s(user, "loginName"),
                "mobile", s(user, "mobile"), "photo", s(user, "photo"), "officeId", s(c, "officeId"),
                "companyId", s(c, "companyId"), "proprietorId", s(p, "id"), "sysCommunityVoListBean", list);
    }

    /** Communities the user has a house in (all communities for a guest). */
    List<String> communityIds(String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject b : userBindings(userId == null ? "" : userId)) {
            String c = s(get("rooms", s(b, "roomId")), "communityId");
            if (!ids.contains(c)) ids.add(c);
        }
        return ids;
    }

    /** Rows visible to the user: communityId "" is for everyone; a guest sees all. */
    List<JsonObject> forUser(String table, String userId) {
        List<String> ids = communityIds(userId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(table))
            if (userId == null || userId.isEmpty() || s(o, "communityId").isEmpty() || ids.contains(s(o, "communityId"))) out.add(o);
        return out;
    }

    // ---- property fees: area x rate x months ----

    double monthlyFee(JsonObject room) {
        return d(s(room, "coveredArea")) * d(s(community(room), "feeRate"));
    }
}
