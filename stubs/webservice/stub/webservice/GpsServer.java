// Stand-in for the app's SOAP web service: loopback only, every reply computed from the request and stubs/webservice/data.json.
package stub.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.*;
import org.w3c.dom.*;

/**
 * Answers the app's SOAP calls (operation = first element inside soap:Body, parameters = its
 * children) with the JSON text ResolveData parses, computed from data.json. Geo-fences live in
 * memory per instance. Requests are served one at a time on the server's dispatcher thread.
 */
public final class GpsServer {
    private static final String ENV_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern TIME = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");
    private static final Pattern DAY = Pattern.compile("(\\d{4})-(\\d{1,2})(?:-(\\d{1,2}))?");
    private static final Pattern ZONE = Pattern.compile("([+-]?)(\\d{1,2})(?::(\\d{1,2}))?");
    private static final int PAGE = 10;
    private static final long TRIP_GAP = 30 * 60;

    /** A track point; t is epoch seconds (UTC). */
    static final class Pt {
        final int id, speed, course;
        final long t;
        final double lat, lng;
        Pt(int id, long t, double lat, double lng, int speed, int course) {
            this.id = id; this.t = t; this.lat = lat; this.lng = lng; this.speed = speed; this.course = course;
        }
    }

    private final HttpServer http;
    private final double fuelPrice;
    private final Map<Integer, JSONObject> users = new TreeMap<>(), devices = new TreeMap<>();
    private final List<JSONObject> groups = new ArrayList<>();
    private final List<JSONArray> places = new ArrayList<>(), alarms = new ArrayList<>(), faults = new ArrayList<>();
    private final Map<Integer, List<Pt>> track = new HashMap<>();
    private final Map<Integer, double[]> fences = new ConcurrentHashMap<>();

    private GpsServer(JSONObject d, int port) throws Exception {
        fuelPrice = d.getDouble("fuelPrice");
        for (JSONObject o : objects(d.getJSONArray("users"))) users.put(o.getInt("id"), o);
        for (JSONObject o : objects(d.getJSONArray("devices"))) devices.put(o.getInt("id"), o);
        groups.addAll(objects(d.getJSONArray("groups")));
        places.addAll(rows(d.getJSONArray("places")));
        alarms.addAll(rows(d.getJSONArray("alarms")));
        faults.addAll(rows(d.getJSONArray("faults")));
        Map<Integer, List<double[]>> raw = new TreeMap<>();
        for (JSONArray r : rows(d.getJSONArray("runs"))) expandRun(r, raw.computeIfAbsent(r.getInt(0), k -> new ArrayList<>()));
        for (JSONArray r : rows(d.getJSONArray("points"))) raw.computeIfAbsent(r.getInt(0), k -> new ArrayList<>())
                .add(new double[] {utc(r.getString(1)), r.getDouble(2), r.getDouble(3), r.getInt(4), r.getInt(5)});
        int id = 1;
        for (Map.Entry<Integer, List<double[]>> e : raw.entrySet()) {
            e.getValue().sort(Comparator.comparingDouble(a -> a[0]));
            List<Pt> pts = new ArrayList<>();
            for (double[] a : e.getValue()) pts.add(new Pt(id++, (long) a[0], a[1], a[2], (int) a[3], (int) a[4]));
            track.put(e.getKey(), pts);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on loopback (port 0 = any free port) with stubs/webservice/data.json from the working directory. */
    public static GpsServer start(int port) throws IOException {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/webservice/data.json")), StandardCharsets.UTF_8);
            return new GpsServer(new JSONObject(text), port);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad stubs/webservice/data.json: " + e, e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** A run: points every iv seconds along the waypoint legs, speed and course from each leg, then the last waypoint. */
    private static void expandRun(JSONArray r, List<double[]> out) throws Exception {
        long t = utc(r.getString(1));
        int iv = r.getInt(2), steps = r.getInt(3);
        JSONArray w = r.getJSONArray(4);
        int speed = 0, course = 0;
        for (int j = 0; j + 3 < w.length(); j += 2) {
            double la = w.getDouble(j), lo = w.getDouble(j + 1), lb = w.getDouble(j + 2), mb = w.getDouble(j + 3);
            speed = (int) Math.round(km(la, lo, lb, mb) / steps / (iv / 3600.0));
            course = bearing(la, lo, lb, mb);
            for (int k = 0; k < steps; k++, t += iv)
                out.add(new double[] {t, round6(la + (lb - la) * k / steps), round6(lo + (mb - lo) * k / steps), speed, course});
        }
        boolean moving = "moving".equals(r.optString(5));
        out.add(new double[] {t, w.getDouble(w.length() - 2), w.getDouble(w.length() - 1), moving ? speed : 0, course});
    }

    // ---- HTTP / SOAP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element env = f.newDocumentBuilder().parse(in).getDocumentElement();
            Element op = firstChild(firstChild(env, "Body"), null);
            if (op == null) throw new IllegalArgumentException("empty soap:Body");
            Map<String, String> p = new HashMap<>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
            String name = op.getLocalName(), result = call(name, p);
            body = ENV_START + "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + esc(result)
                    + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
        } catch (Exception e) {
            code = 500;
            boolean client = e instanceof IllegalArgumentException || e instanceof org.xml.sax.SAXException;
            body = ENV_START + "<soap:Fault><faultcode>soap:" + (client ? "Client" : "Server") + "</faultcode><faultstring>"
                    + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static Element firstChild(Element e, String localName) {
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- operations ----

    private String call(String op, Map<String, String> p) throws Exception {
        switch (op) {
            case "Login": return login(str(p, "LoginName"), str(p, "Password"), num(p, "LoginType"));
            case "GetDeviceList": return deviceList(num(p, "ID"), num(p, "TypeID"), str(p, "IsAll"));
            case "GetGroupByUserID": {
                int uid = num(p, "UserID");
                if (!users.containsKey(uid)) return state(2001);
                JSONArray arr = new JSONArray();
                for (JSONObject g : groups)
                    if (g.getInt("userId") == uid) arr.put(new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name")));
                return ok().put("arr", arr).toString();
            }
            case "GetTracking": return tracking(num(p, "DeviceID"), zone(p));
            case "GetAddressByLatlng": return placeName(dbl(p, "Lat"), dbl(p, "Lng"));
            case "GetDeviceDetail": {
                JSONObject d = devices.get(num(p, "DeviceID"));
                if (d == null) return state(2001);
                ZoneOffset z = zone(p);
                JSONObject u = users.get(d.getInt("userId"));
                return ok().put("id", d.getInt("id")).put("speedLimit", d.getInt("speedLimit")).put("name", d.getString("name"))
                        .put("sn", d.getString("sn")).put("type", d.getString("type")).put("phone", d.getString("phone"))
                        .put("carNum", d.getString("car")).put("userName", u.getString("userName"))
                        .put("cellPhone", u.getString("cellPhone"))
                        .put("hireExpireTime", local(utc(d.getString("hireExpireTime")), z))
                        .put("createTime", local(utc(d.getString("createTime")), z)).toString();
            }
            case "GetDevicesHistory": {
                int dev = num(p, "DeviceID");
                ZoneOffset z = zone(p);
                return history(dev, time(str(p, "Start"), z), time(str(p, "End"), z), z);
            }
            case "GetWarnList": return warnList(num(p, "ID"), num(p, "PageNo"), num(p, "PageCount"), num(p, "TypeID"), zone(p));
            case "GetWarnLocation": {
                int id = num(p, "ExceptionID");
                for (JSONArray a : alarms) if (a.getInt(0) == id) return a.get(5) + "," + a.get(6);
                return state(2001);
            }
            case "GetMonthStatis": case "GetMonthAvgFuelList": case "GetMonthTotalFuelList": case "GetMonthAvgDistanceList":
                return month(op, num(p, "DeviceID"), str(p, "Month"), zone(p));
            case "GetDriving": return driving(num(p, "DeviceID"), str(p, "Day"), zone(p));
            case "GetFaultList": return faultList(num(p, "DeviceID"), num(p, "PageIndex"), num(p, "PageSize"), zone(p));
            case "SaveGeoFence": {
                int dev = num(p, "DeviceID");
                if (!devices.containsKey(dev)) return state(1001);
                int radius = num(p, "Radius");
                if (radius < 1 || radius > 10) return state(3001);
                fences.put(dev, new double[] {dbl(p, "Lat"), dbl(p, "Lng"), radius});
                return state(0);
            }
            case "DelGeoFence": {
                int dev = num(p, "DeviceID");
                if (!devices.containsKey(dev)) return state(1001);
                return state(fences.remove(dev) == null ? 2001 : 0);
            }
            default: throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    private String login(String name, String password, int type) throws Exception {
        if (type == 0) {
            for (JSONObject u : users.values()) {
                if (!u.getString("loginName").equals(name)) continue;
                if (!u.getString("password").equals(password)) return state(1002);
                return ok().put("userInfo", new JSONObject().put("userID", u.getInt("id")).put("userName", u.getString("userName"))
                        .put("loginName", u.getString("loginName")).put("timeZone", u.getString("timeZone"))).toString();
            }
        } else if (type == 1) {
            for (JSONObject d : devices.values()) {
                if (!d.getString("sn").equals(name) && !d.getString("phone").equals(name)) continue;
                if (!d.getString("password").equals(password)) return state(1002);
                return ok().put("deviceInfo", new JSONObject().put("deviceID", d.getInt("id")).put("deviceName", d.getString("name"))
                        .put("timeZone", users.get(d.getInt("userId")).getString("timeZone"))).toString();
            }
        }
        return state(1001);
    }

    private String deviceList(int id, int type, String isAll) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        if (type == 0 && users.containsKey(id)) {
            for (JSONObject d : devices.values()) if (d.getInt("userId") == id) list.add(d);
        } else if (type == 1 && devices.containsKey(id)) {
            list.add(devices.get(id));
        } else {
            return state(2001);
        }
        boolean all = "true".equalsIgnoreCase(isAll.trim()) || "1".equals(isAll.trim());
        JSONArray arr = new JSONArray();
        for (JSONObject d : list) {
            Pt last = newest(d.getInt("id"));
            JSONObject o = new JSONObject().put("id", d.getInt("id"));
            if (all) o.put("name", d.getString("name")).put("car", d.getString("car"));
            o.put("status", d.getInt("status"));
            if (all) o.put("icon", d.getString("icon")).put("groupID", type == 1 ? 0 : d.getInt("groupId"));
            o.put("latitude", last == null ? "0.0" : String.valueOf(last.lat))
                    .put("longitude", last == null ? "0.0" : String.valueOf(last.lng)).put("acc", d.getInt("acc"));
            if (all) o.put("isGT08", d.getInt("isGT08"));
            arr.put(o);
        }
        return ok().put("arr", arr).toString();
    }

    private String tracking(int dev, ZoneOffset z) throws Exception {
        JSONObject d = devices.get(dev);
        Pt last = newest(dev);
        if (d == null || last == null) return state(2001);
        long dayStart = LocalDateTime.ofEpochSecond(last.t, 0, z).toLocalDate().atStartOfDay().toEpochSecond(z);
        String lat = String.valueOf(last.lat), lng = String.valueOf(last.lng);
        return ok().put("deviceUtcDate", local(last.t, z)).put("latitude", lat).put("longitude", lng)
                .put("olatitude", lat).put("olongitude", lng).put("speed", String.valueOf(last.speed))
                .put("course", last.course).put("isStop", last.speed == 0 ? 1 : 0).put("icon", d.getString("icon"))
                .put("distance", f(km(between(dev, dayStart, last.t + 1)), 1)).put("acc", d.getInt("acc")).toString();
    }

    private String history(int dev, long start, long end, ZoneOffset z) throws Exception {
        JSONObject d = devices.get(dev);
        if (d == null) return state(2001);
        List<Pt> pts = track.getOrDefault(dev, List.of());
        long[] stm = new long[pts.size()];
        for (int i = 0; i < stm.length; i++) stm[i] = pts.get(i).t;
        for (int[] trip : trips(pts)) for (int i = trip[0]; i <= trip[1]; i++) stm[i] = pts.get(trip[0]).t;
        JSONArray arr = new JSONArray();
        for (int i = 0; i < pts.size() && arr.length() < PAGE; i++) {
            Pt q = pts.get(i);
            if (q.t < start || q.t > end) continue;
            arr.put(new JSONObject().put("id", q.id).put("date", local(q.t, z)).put("lat", String.valueOf(q.lat))
                    .put("lng", String.valueOf(q.lng)).put("s", String.valueOf(q.speed)).put("c", String.valueOf(q.course))
                    .put("stop", q.speed == 0 ? "1" : "0").put("stm", local(stm[i], z)).put("i", d.getString("icon")));
        }
        return ok().put("devices", arr).toString();
    }

    private String warnList(int id, int pageNo, int pageCount, int type, ZoneOffset z) throws Exception {
        if (type == 0 ? !users.containsKey(id) : type != 1 || !devices.containsKey(id)) return state(2001);
        List<JSONArray> mine = new ArrayList<>();
        for (JSONArray a : alarms) {
            JSONObject d = devices.get(a.getInt(1));
            if (d != null && (type == 0 ? d.getInt("userId") : d.getInt("id")) == id) mine.add(a);
        }
        mine.sort(Comparator.comparing((JSONArray a) -> a.optString(3)).thenComparingInt(a -> a.optInt(0)).reversed());
        JSONArray arr = new JSONArray();
        for (JSONArray a : page(mine, pageNo, pageCount)) {
            JSONObject d = devices.get(a.getInt(1));
            double lat = a.getDouble(5), lng = a.getDouble(6);
            boolean none = (lat == 0 && lng == 0) || (lat == -1 && lng == -1);
            arr.put(new JSONObject().put("id", a.getInt(0)).put("name", d.getString("name")).put("model", d.getString("type"))
                    .put("notificationType", a.getInt(2)).put("geoName", none ? "" : placeName(lat, lng))
                    .put("deviceDate", local(utc(a.getString(3)), z)).put("createDate", local(utc(a.getString(4)), z)));
        }
        return ok().put("arr", arr).toString();
    }

    private String faultList(int dev, int pageNo, int size, ZoneOffset z) throws Exception {
        if (!devices.containsKey(dev)) return state(2001);
        List<JSONArray> mine = new ArrayList<>();
        for (JSONArray a : faults) if (a.getInt(1) == dev) mine.add(a);
        mine.sort(Comparator.comparing((JSONArray a) -> a.optString(2)).thenComparingInt(a -> a.optInt(0)).reversed());
        JSONArray arr = new JSONArray();
        for (JSONArray a : page(mine, pageNo, size))
            arr.put(new JSONObject().put("id", a.getInt(0)).put("deviceUtcTime", local(utc(a.getString(2)), z))
                    .put("faultCode", a.getString(3)).put("faultDetail", a.getString(4)));
        return ok().put("arr", arr).toString();
    }

    /** The four month operations: whole-month figures and one value per day of the month, all from the track. */
    private String month(String op, int dev, String month, ZoneOffset z) throws Exception {
        Matcher m = DAY.matcher(month.trim());
        if (!m.matches() || m.group(3) != null) throw new IllegalArgumentException("bad Month " + month);
        YearMonth ym = YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        JSONObject d = devices.get(dev);
        long from = ym.atDay(1).atStartOfDay().toEpochSecond(z), to = ym.plusMonths(1).atDay(1).atStartOfDay().toEpochSecond(z);
        List<Pt> pts = between(dev, from, to);
        if (d == null || pts.isEmpty()) return state(2001);
        double lpk = d.getDouble("litresPer100km"), total = km(pts), fuel = total * lpk / 100;
        int days = ym.lengthOfMonth();
        JSONObject r = ok();
        if (op.equals("GetMonthStatis")) {
            double hours = movingSeconds(pts) / 3600.0;
            return r.put("avgSpeed", f(hours > 0 ? total / hours : 0, 1)).put("totalDistance", f(total, 1))
                    .put("totalTime", f(hours, 1)).put("monthFuelLv", f(fuel, 2)).put("monthFuelCosts", f(fuel * fuelPrice, 2)).toString();
        }
        JSONArray arr = new JSONArray();
        for (int day = 1; day <= days; day++) {
            long s = ym.atDay(day).atStartOfDay().toEpochSecond(z);
            double k = km(between(dev, s, s + 86400));
            if (op.equals("GetMonthAvgFuelList")) arr.put(new JSONObject().put("fuelLv", k > 0 ? f(lpk, 1) : "0"));
            else if (op.equals("GetMonthTotalFuelList")) arr.put(new JSONObject().put("fuelLv", f(k * lpk / 100, 2)));
            else arr.put(new JSONObject().put("distance", f(k, 1)));
        }
        if (op.equals("GetMonthAvgFuelList")) return r.put("monthAvgFuel", total > 0 ? f(lpk, 1) : "0").put("arr", arr).toString();
        r.put("monthTotalDistance", f(total, 1)).put("dayAvgDistance", f(total / days, 1));
        if (op.equals("GetMonthTotalFuelList")) r.put("monthFuelCosts", f(fuel * fuelPrice, 2));
        return r.put("arr", arr).toString();
    }

    private String driving(int dev, String day, ZoneOffset z) throws Exception {
        Matcher m = DAY.matcher(day.trim());
        if (!m.matches() || m.group(3) == null) throw new IllegalArgumentException("bad Day " + day);
        long from = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))
                .atStartOfDay().toEpochSecond(z);
        JSONObject d = devices.get(dev);
        List<Pt> pts = between(dev, from, from + 86400);
        if (d == null || pts.isEmpty()) return state(2001);
        double lpk = d.getDouble("litresPer100km"), total = km(pts);
        JSONArray arr = new JSONArray();
        for (int[] t : trips(pts)) {
            Pt a = pts.get(t[0]), b = pts.get(t[1]);
            arr.put(new JSONObject().put("beginDate", local(a.t, z)).put("endDate", local(b.t, z))
                    .put("distance", f(km(pts.subList(t[0], t[1] + 1)), 1))
                    .put("form", placeName(a.lat, a.lng)).put("to", placeName(b.lat, b.lng)));
        }
        return ok().put("dayFuelLv", f(total * lpk / 100, 2)).put("drivingDistance", f(total, 1))
                .put("avgFuel", total > 0 ? f(lpk, 1) : "0").put("arr", arr).toString();
    }

    // ---- track computations ----

    private Pt newest(int dev) {
        List<Pt> pts = track.get(dev);
        return pts == null || pts.isEmpty() ? null : pts.get(pts.size() - 1);
    }

    /** The device's points with from <= t < to, ascending. */
    private List<Pt> between(int dev, long from, long to) {
        List<Pt> out = new ArrayList<>();
        for (Pt q : track.getOrDefault(dev, List.of())) if (q.t >= from && q.t < to) out.add(q);
        return out;
    }

    /** Trips as [first, last] indexes: a run of points with speed > 0, ended by a stop point (included) or a gap over 30 min. */
    static List<int[]> trips(List<Pt> p) {
        List<int[]> out = new ArrayList<>();
        int s = -1;
        for (int i = 0; i < p.size(); i++) {
            Pt q = p.get(i);
            if (s >= 0 && q.t - p.get(i - 1).t > TRIP_GAP) { out.add(new int[] {s, i - 1}); s = -1; }
            if (s >= 0 && q.speed == 0) { out.add(new int[] {s, i}); s = -1; }
            else if (s < 0 && q.speed > 0) s = i;
        }
        if (s >= 0) out.add(new int[] {s, p.size() - 1});
        return out;
    }

    static double km(List<Pt> p) {
        double sum = 0;
        for (int i = 1; i < p.size(); i++) sum += km(p.get(i - 1).lat, p.get(i - 1).lng, p.get(i).lat, p.get(i).lng);
        return sum;
    }

    static long movingSeconds(List<Pt> p) {
        long sum = 0;
        for (int i = 1; i < p.size(); i++) if (p.get(i - 1).speed > 0) sum += p.get(i).t - p.get(i - 1).t;
        return sum;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
                Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        return (int) Math.round((b + 360) % 360) % 360;
    }

    private String placeName(double lat, double lng) throws Exception {
        String best = "";
        double bestKm = Double.MAX_VALUE;
        for (JSONArray pl : places) {
            double k = km(lat, lng, pl.getDouble(1), pl.getDouble(2));
            if (k < bestKm) { bestKm = k; best = pl.getString(0); }
        }
        return best;
    }

    // ---- parameters, times, formatting ----

    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) throw new IllegalArgumentException("missing " + name);
        return v;
    }

    private static int num(Map<String, String> p, String name) {
        try { return Integer.parseInt(str(p, name).trim()); }
        catch (NumberFormatException e) { throw new IllegalArgumentException("bad " + name + " " + p.get(name)); }
    }

    private static double dbl(Map<String, String> p, String name) {
        try { return Double.parseDouble(str(p, name).trim()); }
        catch (NumberFormatException e) { throw new IllegalArgumentException("bad " + name + " " + p.get(name)); }
    }

    /** TimeZones such as "8:00", "-5:30", "+8". */
    private static ZoneOffset zone(Map<String, String> p) {
        Matcher m = ZONE.matcher(str(p, "TimeZones").trim());
        if (!m.matches()) throw new IllegalArgumentException("bad TimeZones " + p.get("TimeZones"));
        int sign = "-".equals(m.group(1)) ? -1 : 1;
        return ZoneOffset.ofHoursMinutes(sign * Integer.parseInt(m.group(2)), sign * (m.group(3) == null ? 0 : Integer.parseInt(m.group(3))));
    }

    /** "yyyy-MM-dd H:m" (one or more spaces, unpadded) or "yyyy-MM-dd HH:mm:ss", read in zone z. */
    private static long time(String s, ZoneOffset z) {
        Matcher m = TIME.matcher(s.trim());
        if (!m.matches()) throw new IllegalArgumentException("bad time " + s);
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) v[i] = m.group(i + 1) == null ? 0 : Integer.parseInt(m.group(i + 1));
        return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]).toEpochSecond(z);
    }

    private static long utc(String s) { return LocalDateTime.parse(s, FMT).toEpochSecond(ZoneOffset.UTC); }

    private static String local(long t, ZoneOffset z) { return LocalDateTime.ofEpochSecond(t, 0, z).format(FMT); }

    private static String f(double v, int decimals) { return String.format(Locale.ROOT, "%." + decimals + "f", v); }

    private static double round6(double v) { return Math.round(v * 1e6) / 1e6; }

    private static JSONObject ok() throws Exception { return new JSONObject().put("state", 0); }

    private static String state(int s) throws Exception { return new JSONObject().put("state", s).toString(); }

    private static <T> List<T> page(List<T> all, int pageNo, int size) {
        if (pageNo < 1 || size < 1 || (long) (pageNo - 1) * size >= all.size()) return List.of();
        return all.subList((pageNo - 1) * size, (int) Math.min(all.size(), (long) pageNo * size));
    }

    private static List<JSONObject> objects(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<JSONArray> rows(JSONArray a) throws Exception {
        List<JSONArray> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONArray(i));
        return out;
    }
}
