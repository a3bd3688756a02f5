/*
 * Stand-in for the app's own HTTP server (and for its image store and the weather forecast service), for tests
 * and local runs only; it is not the real service. Data lives in memory; reference lists and weather come from
 * stubs/appserver/data.json. Listens on 127.0.0.1.
 *
 *   AppServer.start(port)  (0 = any free port) returns the port; AppServer.stop(); main(args): port from args[0] or
 *   -Dserver.port (default 8080). Settings: -Dserver.app.version (version file, default 18),
 *   -Dserver.data (path of data.json; default stubs/appserver/data.json, or ../stubs/... from -Dapp.buildDir).
 *
 * POST /Brameria/<func> (form fields) answers the app's tasks, HTTP 200 with a JSON envelope; GET/POST
 * /Brameria/brameria_android.ini the version; GET *.html / *.jsp a small page; PUT any other path stores the bytes,
 * GET gives them back; GET /api/v1/rest/datastore/F-C0032-001?locationName=<city> the forecast.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class AppServer {
    private static final String PATH = "/Brameria/";
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final String RECORD = "_id,baby,user_type,user_id,times,value,feel,remark,is_delete,updated";
    private static final String USER = "_id,user,name,sex,birthday,email,city_id,town_id,address,phone,tel,line,wechat,whatsapp,photo,";
    private static final Map<String, String[]> COLUMNS = new HashMap<>();
    private static final Set<String> NUMBERS = new HashSet<>(Arrays.asList("_id", "sex", "city_id", "town_id", "device_type",
            "exp_year", "system", "system_id", "system_city_id", "blood", "user_type", "times", "value", "feel", "is_organizer",
            "height", "weight", "flag", "is_finish", "demand", "is_read", "no", "is_delete", "updated"));
    private static final List<String> LIFE = Arrays.asList("murmur", "drink", "poo", "sleep", "temperature", "medicine", "solids", "activity");
    private static final List<String> VIEWS = Arrays.asList("remind", "vaccine", "growth", "hweight");

    static {
        columns("parents", USER + "device_type,device_token,arn,is_delete,updated");
        columns("nanny", USER + "exp,exp_year,system,system_id,system_city_id,system_name,licence,training,device_type,device_token,arn,is_delete,updated");
        columns("baby", "_id,name,sex,birthday,blood,allergen,milk,diaper,photo,bg,remark,is_delete,updated");
        columns("relation", "_id,baby,user_type,user_id,title,is_delete,updated");
        columns("murmur", "_id,baby,user_type,user_id,content,record_date,is_delete,updated");
        for (String t : new String[] { "drink", "sleep", "temperature", "medicine", "solids", "activity" }) columns(t, RECORD);
        columns("poo", RECORD.replace("value,", ""));
        columns("growth", "_id,baby,user_type,user_id,times,is_organizer,content,picture,is_delete,updated");
        columns("remind", "_id,baby,user_type,user_id,times,value,remark,privacy,is_delete,updated");
        columns("hweight", "_id,baby,user_type,user_id,height,weight,record_date,is_delete,updated");
        columns("vaccine", "_id,baby,user_type,user_id,flag,is_finish,is_delete,updated");
        columns("publish_parents", "_id,user_id,city_id,town_id,period,start,times,baby,demand,pay,remark,is_delete,updated");
        columns("publish_nanny", "_id,user_id,city_id,town_id,period,state,pay,remark,picture,is_delete,updated");
        columns("feedback", "_id,user_type,user_id,content,is_read,is_delete,updated");
        for (String t : new String[] { "solids", "remind", "allergen", "milk", "diaper" }) columns("data_" + t, "_id,no,name,image,lang,is_delete,updated");
        columns("data_medicine", "_id,no,name,url,lang,is_delete,updated");
        columns("data_activity", "_id,no,name,image,url,lang,is_delete,updated");
        columns("data_vaccine", "_id,name,description,rule,flag,lang,is_delete,updated");
        columns("data_nanny_system", "_id,city_id,name,organizer,service_area,address,tel,is_delete,updated");
    }

    private static HttpServer server;
    private static final Map<String, List<Map<String, String>>> rows = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static JSONObject weather = new JSONObject();

    private AppServer() {
    }

    private static void columns(String table, String names) {
        COLUMNS.put(table, names.split(","));
    }

    public static synchronized int start(int port) throws Exception {
        if (server == null) {
            load();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", AppServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "appserver");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8080")));
        System.out.println("App server stand-in on http://127.0.0.1:" + port);
    }

    /** Reads data.json: the data_* reference tables and the weather. */
    private static void load() throws Exception {
        synchronized (rows) {
            rows.clear();
            files.clear();
            String path = System.getProperty("server.data", "stubs/appserver/data.json");
            File f = new File(path);
            if (!f.exists() && System.getProperty("app.buildDir") != null) f = new File(System.getProperty("app.buildDir"), "../" + path);
            JSONObject data = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            weather = data.getJSONObject("weather");
            for (String table : COLUMNS.keySet()) {
                JSONArray list = table.startsWith("data_") ? data.getJSONArray(table) : new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    Map<String, String> p = new HashMap<>();
                    JSONObject o = list.getJSONObject(i);
                    for (String c : COLUMNS.get(table)) if (o.has(c)) p.put(c, o.getString(c));
                    for (String c : new String[] { "name", "description" }) if (p.containsKey(c)) p.put(c, URLEncoder.encode(p.get(c), "UTF-8"));
                    if (!p.containsKey("lang") && Arrays.asList(COLUMNS.get(table)).contains("lang")) p.put("lang", "zh-tw");
                    insert(table, p);
                }
            }
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            if (path.equals(PATH + "brameria_android.ini")) {
                send(ex, 200, "text/plain; charset=UTF-8", System.getProperty("server.app.version", "18"));
            } else if (method.equals("POST") && path.startsWith(PATH)) {
                Object answer;
                synchronized (rows) {
                    answer = api(path.substring(PATH.length()), form(new String(body, StandardCharsets.UTF_8)));
                }
                if (answer == null) send(ex, 404, "text/plain; charset=UTF-8", "");
                else send(ex, 200, JSON_TYPE, answer.toString());
            } else if (method.equals("PUT")) {
                synchronized (rows) {
                    files.put(path, body);
                }
                send(ex, 200, "text/plain; charset=UTF-8", "");
            } else if (method.equals("GET") && path.equals("/api/v1/rest/datastore/F-C0032-001")) {
                // The public forecast service this path imitates requires an authorization key
                // with each request; this stub reads no such parameter and answers any caller.
                send(ex, 200, JSON_TYPE, forecast(query.get("locationName"), query.get("elementName")).toString());
            } else if (method.equals("GET") && (path.endsWith(".html") || path.endsWith(".jsp"))) {
                send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>寶寶</title></head>"
                        + "<body><p>這是測試用伺服器的頁面。</p></body></html>");
            } else {
                byte[] file;
                synchronized (rows) {
                    file = files.get(path);
                }
                if (method.equals("GET") && file != null) send(ex, 200, "image/jpeg", file);
                else send(ex, 404, "text/plain; charset=UTF-8", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** One call of the app; null for an unknown func. */
    private static Object api(String func, Map<String, String> p) throws Exception {
        String table = func.replaceAll("(Insert|Update|View)$", "").replaceAll("([A-Z])", "_$1").toLowerCase();
        if (func.equals("userLogin")) return login(p);
        if (func.equals("relationView")) return relationView(p.get("user_id"));
        if (func.equals("babyLifeView")) {
            JSONObject life = new JSONObject();
            for (String t : LIFE) life.put(t, view(t, filter("baby", p.get("baby")), p.get("date")));
            return envelope("SUCCESS_VIEW", "DATA", life);
        }
        if (func.equals("publishParentsView") || func.equals("publishNannyView")) return publishView(table, p);
        if (!COLUMNS.containsKey(table)) return null;
        if (func.endsWith("View") && (VIEWS.contains(table) || table.startsWith("data_"))) {
            Map<String, String> filter = new HashMap<>(p);
            filter.keySet().retainAll(Arrays.asList(COLUMNS.get(table)));
            return envelope("SUCCESS_VIEW", "DATA", view(table, filter, p.get("date")));
        }
        if (func.endsWith("Insert") && !table.startsWith("data_")) return insertCall(table, p);
        if (func.endsWith("Update") && !table.startsWith("data_")) {
            Map<String, String> r = find(table, "_id", p.get("_id"), false);
            if (r == null) return envelope("FAIL_UPDATE", null, null);
            for (String c : COLUMNS.get(table)) if (p.containsKey(c) && !c.equals("_id") && !c.equals("updated")) r.put(c, p.get(c));
            user(table, r, p);
            r.put("updated", now());
            return table.equals("parents") || table.equals("nanny")
                    ? envelope("SUCCESS_UPDATED", "ARN", r.get("arn")) : envelope("SUCCESS_UPDATED", null, null);
        }
        return null;
    }

    private static Object insertCall(String table, Map<String, String> p) throws Exception {
        if (table.equals("relation")) {
            if (find("baby", "_id", p.get("baby"), true) == null) return envelope("PARAMETER_FORMAT_ERROR", null, null);
            for (Map<String, String> r : table("relation"))
                if (r.get("baby").equals(p.get("baby")) && r.get("user_id").equals(p.get("user_id")) && r.get("is_delete").equals("0"))
                    return "DATA_ALREADY_EXIST";
        }
        Map<String, String> r = null;
        if (table.equals("vaccine")) { // a second tap sends a second insert for the same baby and flag (the app never learns the id)
            for (Map<String, String> v : table("vaccine"))
                if (v.get("baby").equals(p.get("baby")) && v.get("flag").equals(p.get("flag")) && v.get("is_delete").equals("0")) r = v;
            if (r != null) {
                r.put("is_finish", p.get("is_finish"));
                r.put("updated", now());
            }
        }
        if (r == null) r = insert(table, p);
        if (table.equals("baby")) {
            Map<String, String> relation = filter("baby", r.get("_id"));
            relation.put("user_type", p.get("relation_type"));
            relation.put("user_id", p.get("mid"));
            relation.put("title", p.get("relation_title"));
            insert("relation", relation);
        }
        JSONObject answer = envelope("SUCCESS_INSERT", "ID", value(table, "_id", r.get("_id")));
        if (table.equals("parents") || table.equals("nanny")) answer.put("ARN", r.get("arn"));
        return answer;
    }

    private static Object login(Map<String, String> p) throws Exception {
        String table = "1".equals(p.get("type")) ? "nanny" : "parents";
        Map<String, String> r = find(table, "user", p.get("user"), true);
        if (r == null) return "DATA_EMPTY";
        for (String c : new String[] { "device_type", "device_token" }) if (p.containsKey(c)) r.put(c, p.get(c));
        r.put("updated", now());
        return envelope("SUCCESS_VIEW", "DATA", json(table, r));
    }

    /** Every relation of the caller's babies (with baby and user nested), and the caller's own left ones. */
    private static Object relationView(String userId) throws Exception {
        Set<String> babies = new HashSet<>();
        for (Map<String, String> r : table("relation"))
            if (r.get("user_id").equals(userId) && r.get("is_delete").equals("0")) babies.add(r.get("baby"));
        JSONArray list = new JSONArray();
        for (Map<String, String> r : table("relation")) {
            boolean left = r.get("user_id").equals(userId) && r.get("is_delete").equals("1");
            Map<String, String> baby = find("baby", "_id", r.get("baby"), false);
            String userTable = "1".equals(r.get("user_type")) ? "nanny" : "parents";
            Map<String, String> user = find(userTable, "_id", r.get("user_id"), false);
            if ((!babies.contains(r.get("baby")) && !left) || baby == null || user == null) continue;
            list.put(json("relation", r).put("baby", json("baby", baby)).put("user_id", json(userTable, user)));
        }
        return envelope("SUCCESS_VIEW", "DATA", list);
    }

    /** Self (user_id only): the caller's live publication, else the last one. Search: live ones by city or town and period. */
    private static Object publishView(String table, Map<String, String> p) throws Exception {
        String userTable = table.equals("publish_parents") ? "parents" : "nanny";
        boolean self = !p.containsKey("city_id") && !p.containsKey("town_id");
        List<Map<String, String>> found = new ArrayList<>();
        Map<String, String> last = null;
        for (Map<String, String> r : table(table)) {
            boolean live = r.get("is_delete").equals("0");
            if (self && r.get("user_id").equals(p.get("user_id"))) {
                if (live) found.add(r);
                last = r;
            } else if (!self && live && (!p.containsKey("city_id") || r.get("city_id").equals(p.get("city_id")))
                    && (!p.containsKey("town_id") || r.get("town_id").equals(p.get("town_id"))) && period(p.get("period"), r.get("period"))) {
                found.add(r);
            }
        }
        if (self && found.isEmpty() && last != null) found.add(last);
        JSONArray list = new JSONArray();
        for (Map<String, String> r : found) {
            Map<String, String> user = find(userTable, "_id", r.get("user_id"), false);
            if (user == null) continue;
            JSONObject o = json(table, r).put("user", json(userTable, user));
            if (userTable.equals("parents")) {
                JSONArray babies = new JSONArray();
                for (String id : r.get("baby").split(",")) {
                    Map<String, String> baby = find("baby", "_id", id, false);
                    if (baby != null) babies.put(json("baby", baby));
                }
                o.put("baby", babies);
            }
            list.put(o);
        }
        return envelope("SUCCESS_VIEW", "DATA", list);
    }

    /** Periods are flags like "1010"; any common "1" matches, and none asked for matches all. */
    private static boolean period(String asked, String offered) {
        if (asked == null || asked.indexOf('1') < 0) return true;
        for (int i = 0; i < asked.length() && i < offered.length(); i++) if (asked.charAt(i) == '1' && offered.charAt(i) == '1') return true;
        return false;
    }

    /** Rows that match the filter and changed since date (the app sends its own clock: same ms counts), soft-deleted ones included. */
    private static JSONArray view(String table, Map<String, String> filter, String date) throws Exception {
        long after = date == null || date.isEmpty() ? 0 : Long.parseLong(date);
        JSONArray list = new JSONArray();
        for (Map<String, String> r : table(table)) {
            boolean match = Long.parseLong(r.get("updated")) >= after;
            for (Map.Entry<String, String> e : filter.entrySet()) match &= e.getValue() != null && e.getValue().equals(r.get(e.getKey()));
            if (match) list.put(json(table, r));
        }
        return list;
    }

    /** Stores the posted columns (absent ones blank or 0) with a new _id, is_delete 0 and updated now. */
    private static Map<String, String> insert(String table, Map<String, String> p) {
        List<Map<String, String>> list = table(table);
        Map<String, String> r = new LinkedHashMap<>();
        boolean numericValue = Arrays.asList("drink", "sleep", "temperature").contains(table);
        for (String c : COLUMNS.get(table)) {
            boolean number = NUMBERS.contains(c) && !(c.equals("times") && table.equals("publish_parents")) && (!c.equals("value") || numericValue);
            r.put(c, p.get(c) != null ? p.get(c) : number ? "0" : "");
        }
        String prefix = table.equals("parents") ? "P" : table.equals("nanny") ? "N" : table.equals("baby") ? "B" : "";
        r.put("_id", prefix + (list.size() + 1));
        r.put("is_delete", "0");
        r.put("updated", now());
        user(table, r, p);
        list.add(r);
        return r;
    }

    /** Users: a made-up push endpoint id for a new device token; nanny "system" follows system_id. */
    private static void user(String table, Map<String, String> r, Map<String, String> p) {
        if ((table.equals("parents") || table.equals("nanny")) && (p.containsKey("device_token") || r.get("arn").isEmpty()))
            r.put("arn", "arn:appserver:endpoint/" + UUID.randomUUID());
        if (table.equals("nanny") && p.containsKey("system_id") && !p.containsKey("system"))
            r.put("system", p.get("system_id").equals("-1") ? "0" : "1");
    }

    private static Map<String, String> find(String table, String column, String value, boolean liveOnly) {
        for (Map<String, String> r : table(table))
            if (r.get(column).equals(value) && (!liveOnly || r.get("is_delete").equals("0"))) return r;
        return null;
    }

    private static List<Map<String, String>> table(String table) {
        return rows.computeIfAbsent(table, t -> new ArrayList<>());
    }

    private static Map<String, String> filter(String key, String value) {
        Map<String, String> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static JSONObject json(String table, Map<String, String> r) throws Exception {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : r.entrySet()) o.put(e.getKey(), value(table, e.getKey(), e.getValue()));
        return o;
    }

    /** Numeric columns go out as JSON numbers, the rest verbatim as strings. */
    private static Object value(String table, String column, String v) {
        if (!NUMBERS.contains(column) || (column.equals("times") && table.equals("publish_parents"))) return v;
        if (v.matches("-?\\d{1,18}")) return Long.parseLong(v);
        if (v.matches("-?\\d+\\.\\d+")) return Double.parseDouble(v);
        return v;
    }

    private static JSONObject envelope(String status, String key, Object value) throws Exception {
        JSONObject o = new JSONObject().put("STATUS", status);
        return key == null ? o : o.put(key, value);
    }

    /** The forecast shape of the weather service: three 12-hour periods from the current one. */
    private static JSONObject forecast(String cities, String elements) throws Exception {
        JSONArray locations = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String city : cities == null ? new String[0] : cities.split(",")) {
            JSONArray periods = weather.optJSONArray(city);
            if (periods == null) continue;
            Calendar start = Calendar.getInstance();
            int hour = start.get(Calendar.HOUR_OF_DAY);
            start.set(Calendar.HOUR_OF_DAY, hour < 6 ? -6 : hour < 18 ? 6 : 18);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            JSONArray items = new JSONArray();
            for (String name : new String[] { "Wx", "MinT", "MaxT" }) {
                if (elements != null && !Arrays.asList(elements.split(",")).contains(name)) continue;
                JSONArray time = new JSONArray();
                Calendar c = (Calendar) start.clone();
                for (int i = 0; i < periods.length(); i++) {
                    JSONArray period = periods.getJSONArray(i);
                    JSONObject parameter = name.equals("Wx")
                            ? new JSONObject().put("parameterName", period.getString(0)).put("parameterValue", period.getString(1))
                            : new JSONObject().put("parameterName", period.getString(name.equals("MinT") ? 2 : 3)).put("parameterUnit", "C");
                    String from = format.format(c.getTime());
                    c.add(Calendar.HOUR_OF_DAY, 12);
                    time.put(new JSONObject().put("startTime", from).put("endTime", format.format(c.getTime())).put("parameter", parameter));
                }
                items.put(new JSONObject().put("elementName", name).put("time", time));
            }
            locations.put(new JSONObject().put("locationName", city).put("weatherElement", items));
        }
        return new JSONObject().put("success", "true").put("records", new JSONObject().put("location", locations));
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) m.put(URLDecoder.decode(pair, "UTF-8"), "");
            else m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws Exception {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
