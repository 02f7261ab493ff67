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
 * Answers the app's SOAP calls (operation = first element in soap:Body, parameters = its children)
 * with the JSON text ResolveData parses, computed from data.json. Geo-fences live in memory per
 * instance. Requests are served one at a time on the server's dispatcher thread.
 */
public final class GpsServer {
	private static final String ENV = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
			+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";
	private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?"),
			DAY = Pattern.compile("(\\d{4})-(\\d{1,2})(?:-(\\d{1,2}))?"), ZONE = Pattern.compile("([+-]?)(\\d{1,2})(?::(\\d{1,2}))?");
	private static final int HISTORY_PAGE = 10, TRIP_GAP = 30 * 60;

	/** A track point; t in epoch seconds. */
	static final class Pt {
		int id;
		final long t;
		final double lat, lng;
		final int speed, course;
		Pt(long t, double lat, double lng, int speed, int course) {
			this.t = t; this.lat = lat; this.lng = lng; this.speed = speed; this.course = course;
		}
	}

	private final HttpServer http;
	private final double fuelPrice;
	private final Map<Integer, JSONObject> users = new TreeMap<>(), devices = new TreeMap<>();
	private final JSONArray groups, places, alarms, faults;
	private final Map<Integer, List<Pt>> track = new TreeMap<>();
	private final Map<Integer, double[]> fences = new ConcurrentHashMap<>();

	private GpsServer(JSONObject d, int port) throws Exception {
		fuelPrice = d.getDouble("fuelPrice");
		groups = d.getJSONArray("groups"); places = d.getJSONArray("places");
		alarms = d.getJSONArray("alarms"); faults = d.getJSONArray("faults");
		for (String k : new String[] {"users", "devices"})
			for (int i = 0; i < d.getJSONArray(k).length(); i++) {
				JSONObject o = d.getJSONArray(k).getJSONObject(i);
				(k.equals("users") ? users : devices).put(o.getInt("id"), o);
			}
		JSONArray runs = d.getJSONArray("runs"), points = d.getJSONArray("points");
		for (int i = 0; i < runs.length(); i++) expandRun(runs.getJSONArray(i));
		for (int i = 0; i < points.length(); i++) {
			JSONArray r = points.getJSONArray(i);
			pts(r.getInt(0)).add(new Pt(utc(r.getString(1)), r.getDouble(2), r.getDouble(3), r.getInt(4), r.getInt(5)));
		}
		int id = 1;
		for (List<Pt> l : track.values()) {
			l.sort(Comparator.comparingLong(q -> q.t));
			for (Pt q : l) q.id = id++;
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on loopback (port 0 = any free port) with stubs/webservice/data.json under the working directory. */
	public static GpsServer start(int port) throws IOException {
		try {
			return new GpsServer(new JSONObject(Files.readString(Paths.get("stubs/webservice/data.json"))), port);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad stubs/webservice/data.json: " + e.getMessage(), e);
		}
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	private List<Pt> pts(int dev) { return track.computeIfAbsent(dev, k -> new ArrayList<>()); }

	/** A run: a point every iv seconds along each waypoint leg (speed and course from the leg), then the last waypoint, stopped unless "moving". */
	private void expandRun(JSONArray r) throws Exception {
		List<Pt> out = pts(r.getInt(0));
		long t = utc(r.getString(1));
		int iv = r.getInt(2), steps = r.getInt(3), speed = 0, course = 0;
		JSONArray w = r.getJSONArray(4);
		for (int j = 0; j + 3 < w.length(); j += 2) {
			double la = w.getDouble(j), lo = w.getDouble(j + 1), lb = w.getDouble(j + 2), mb = w.getDouble(j + 3);
			speed = (int) Math.round(km(la, lo, lb, mb) / steps / (iv / 3600.0));
			course = bearing(la, lo, lb, mb);
			for (int k = 0; k < steps; k++, t += iv)
				out.add(new Pt(t, round6(la + (lb - la) * k / steps), round6(lo + (mb - lo) * k / steps), speed, course));
		}
		out.add(new Pt(t, w.getDouble(w.length() - 2), w.getDouble(w.length() - 1), "moving".equals(r.optString(5)) ? speed : 0, course));
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String body;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element op = child(child(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body"), null);
			if (op == null) throw new IllegalArgumentException("no operation in soap:Body");
			Map<String, String> p = new HashMap<>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
			String name = op.getLocalName();
			body = String.format(ENV, "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
					+ esc(call(name, p)) + "</" + name + "Result></" + name + "Response>");
		} catch (Exception e) {
			code = 500;
			boolean client = e instanceof IllegalArgumentException || e instanceof org.xml.sax.SAXException;
			body = String.format(ENV, "<soap:Fault><faultcode>soap:" + (client ? "Client" : "Server")
					+ "</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	private static Element child(Element e, String localName) {
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
		return null;
	}

	private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	private String call(String op, Map<String, String> p) throws Exception {
		switch (op) {
			case "Login": return login(str(p, "LoginName"), str(p, "Password"), num(p, "LoginType"));
			case "GetDeviceList": return deviceList(num(p, "ID"), num(p, "TypeID"), str(p, "IsAll").trim());
			case "GetGroupByUserID": {
				int uid = num(p, "UserID");
				if (!users.containsKey(uid)) return state(2001);
				JSONArray arr = new JSONArray();
				for (int i = 0; i < groups.length(); i++) {
					JSONObject g = groups.getJSONObject(i);
					if (g.getInt("userId") == uid) arr.put(obj("id", g.getInt("id"), "name", g.getString("name")));
				}
				return ok("arr", arr);
			}
			case "GetTracking": return tracking(num(p, "DeviceID"), zone(p));
			case "GetAddressByLatlng": return placeName(dbl(p, "Lat"), dbl(p, "Lng"));
			case "GetDeviceDetail": {
				JSONObject d = devices.get(num(p, "DeviceID"));
				if (d == null) return state(2001);
				ZoneOffset z = zone(p);
				JSONObject u = users.get(d.getInt("userId"));
				return ok("id", d.getInt("id"), "speedLimit", d.getInt("speedLimit"), "name", d.getString("name"), "sn", d.getString("sn"),
						"type", d.getString("type"), "phone", d.getString("phone"), "carNum", d.getString("car"), "userName",
						u.getString("userName"), "cellPhone", u.getString("cellPhone"), "hireExpireTime",
						local(utc(d.getString("hireExpireTime")), z), "createTime", local(utc(d.getString("createTime")), z));
			}
			case "GetDevicesHistory": {
				ZoneOffset z = zone(p);
				return history(num(p, "DeviceID"), time(str(p, "Start"), z), time(str(p, "End"), z), z);
			}
			case "GetWarnList": return warnList(num(p, "ID"), num(p, "PageNo"), num(p, "PageCount"), num(p, "TypeID"), zone(p));
			case "GetWarnLocation": {
				int id = num(p, "ExceptionID");
				for (int i = 0; i < alarms.length(); i++) {
					JSONArray a = alarms.getJSONArray(i);
					if (a.getInt(0) == id) return a.get(5) + "," + a.get(6);
				}
				return state(2001);
			}
			case "GetMonthStatis": case "GetMonthAvgFuelList": case "GetMonthTotalFuelList": case "GetMonthAvgDistanceList":
				return month(op, num(p, "DeviceID"), str(p, "Month"), zone(p));
			case "GetDriving": return driving(num(p, "DeviceID"), str(p, "Day"), zone(p));
			case "GetFaultList": {
				int dev = num(p, "DeviceID");
				if (!devices.containsKey(dev)) return state(2001);
				ZoneOffset z = zone(p);
				JSONArray arr = new JSONArray();
				for (JSONArray a : page(newestFirst(faults, 1, dev, 2), num(p, "PageIndex"), num(p, "PageSize")))
					arr.put(obj("id", a.getInt(0), "deviceUtcTime", local(utc(a.getString(2)), z), "faultCode", a.getString(3),
							"faultDetail", a.getString(4)));
				return ok("arr", arr);
			}
			case "SaveGeoFence": {
				int dev = num(p, "DeviceID"), radius = num(p, "Radius");
				if (!devices.containsKey(dev)) return state(1001);
				if (radius < 1 || radius > 10) return state(3001);
				fences.put(dev, new double[] {dbl(p, "Lat"), dbl(p, "Lng"), radius});
				return ok();
			}
			case "DelGeoFence": {
				int dev = num(p, "DeviceID");
				return state(!devices.containsKey(dev) ? 1001 : fences.remove(dev) == null ? 2001 : 0);
			}
			default: throw new IllegalArgumentException("Unknown operation " + op);
		}
	}

	private String login(String name, String password, int type) throws Exception {
		if (type != 0 && type != 1) return state(1001);
		for (JSONObject o : (type == 0 ? users : devices).values()) {
			if (type == 0 ? !o.getString("loginName").equals(name) : !o.getString("sn").equals(name) && !o.getString("phone").equals(name)) continue;
			if (!o.getString("password").equals(password)) return state(1002);
			if (type == 0) return ok("userInfo", obj("userID", o.getInt("id"), "userName", o.getString("userName"),
					"loginName", o.getString("loginName"), "timeZone", o.getString("timeZone")));
			return ok("deviceInfo", obj("deviceID", o.getInt("id"), "deviceName", o.getString("name"),
					"timeZone", users.get(o.getInt("userId")).getString("timeZone")));
		}
		return state(1001);
	}

	private String deviceList(int id, int type, String isAll) throws Exception {
		if (type == 0 ? !users.containsKey(id) : type != 1 || !devices.containsKey(id)) return state(2001);
		boolean all = "true".equalsIgnoreCase(isAll) || "1".equals(isAll);
		JSONArray arr = new JSONArray();
		for (JSONObject d : devices.values()) {
			if (type == 0 ? d.getInt("userId") != id : d.getInt("id") != id) continue;
			Pt last = newest(d.getInt("id"));
			JSONObject o = obj("id", d.getInt("id"));
			if (all) o.put("name", d.getString("name")).put("car", d.getString("car"));
			o.put("status", d.getInt("status"));
			if (all) o.put("icon", d.getString("icon")).put("groupID", type == 1 ? 0 : d.getInt("groupId"));
			o.put("latitude", last == null ? "0.0" : String.valueOf(last.lat))
					.put("longitude", last == null ? "0.0" : String.valueOf(last.lng)).put("acc", d.getInt("acc"));
			if (all) o.put("isGT08", d.getInt("isGT08"));
			arr.put(o);
		}
		return ok("arr", arr);
	}

	private String tracking(int dev, ZoneOffset z) throws Exception {
		JSONObject d = devices.get(dev);
		Pt q = newest(dev);
		if (d == null || q == null) return state(2001);
		long dayStart = LocalDateTime.ofEpochSecond(q.t, 0, z).toLocalDate().atStartOfDay().toEpochSecond(z);
		String lat = String.valueOf(q.lat), lng = String.valueOf(q.lng);
		return ok("deviceUtcDate", local(q.t, z), "latitude", lat, "longitude", lng, "olatitude", lat, "olongitude", lng,
				"speed", String.valueOf(q.speed), "course", q.course, "isStop", q.speed == 0 ? 1 : 0, "icon", d.getString("icon"),
				"distance", f(km(between(dev, dayStart, q.t + 1)), 1), "acc", d.getInt("acc"));
	}

	private String history(int dev, long start, long end, ZoneOffset z) throws Exception {
		JSONObject d = devices.get(dev);
		if (d == null) return state(2001);
		List<Pt> pts = track.getOrDefault(dev, List.of());
		long[] stm = new long[pts.size()];
		for (int i = 0; i < stm.length; i++) stm[i] = pts.get(i).t;
		for (int[] trip : trips(pts)) for (int i = trip[0]; i <= trip[1]; i++) stm[i] = pts.get(trip[0]).t;
		JSONArray arr = new JSONArray();
		for (int i = 0; i < pts.size() && arr.length() < HISTORY_PAGE; i++) {
			Pt q = pts.get(i);
			if (q.t >= start && q.t <= end)
				arr.put(obj("id", q.id, "date", local(q.t, z), "lat", String.valueOf(q.lat), "lng", String.valueOf(q.lng),
						"s", String.valueOf(q.speed), "c", String.valueOf(q.course), "stop", q.speed == 0 ? "1" : "0",
						"stm", local(stm[i], z), "i", d.getString("icon")));
		}
		return ok("devices", arr);
	}

	private String warnList(int id, int pageNo, int pageCount, int type, ZoneOffset z) throws Exception {
		if (type == 0 ? !users.containsKey(id) : type != 1 || !devices.containsKey(id)) return state(2001);
		JSONArray arr = new JSONArray();
		for (JSONArray a : page(newestFirst(alarms, 1, type == 0 ? -id : id, 3), pageNo, pageCount)) {
			JSONObject d = devices.get(a.getInt(1));
			double lat = a.getDouble(5), lng = a.getDouble(6);
			boolean none = (lat == 0 && lng == 0) || (lat == -1 && lng == -1);
			arr.put(obj("id", a.getInt(0), "name", d.getString("name"), "model", d.getString("type"), "notificationType", a.getInt(2),
					"geoName", none ? "" : placeName(lat, lng), "deviceDate", local(utc(a.getString(3)), z),
					"createDate", local(utc(a.getString(4)), z)));
		}
		return ok("arr", arr);
	}

	/** Rows whose device (column devCol) is dev, or belongs to user -dev when dev < 0; newest (column timeCol) first. */
	private List<JSONArray> newestFirst(JSONArray rows, int devCol, int dev, int timeCol) throws Exception {
		List<JSONArray> out = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			JSONArray a = rows.getJSONArray(i);
			JSONObject d = devices.get(a.getInt(devCol));
			if (d != null && (dev < 0 ? d.getInt("userId") == -dev : d.getInt("id") == dev)) out.add(a);
		}
		out.sort(Comparator.comparing((JSONArray a) -> a.optString(timeCol)).thenComparingInt(a -> a.optInt(0)).reversed());
		return out;
	}

	/** The four month operations: whole-month figures and one value per day of the month. */
	private String month(String op, int dev, String month, ZoneOffset z) throws Exception {
		Matcher m = DAY.matcher(month.trim());
		if (!m.matches() || m.group(3) != null) throw new IllegalArgumentException("bad Month " + month);
		YearMonth ym = YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		JSONObject d = devices.get(dev);
		List<Pt> pts = between(dev, ym.atDay(1).atStartOfDay().toEpochSecond(z), ym.plusMonths(1).atDay(1).atStartOfDay().toEpochSecond(z));
		if (d == null || pts.isEmpty()) return state(2001);
		double lpk = d.getDouble("litresPer100km"), total = km(pts), fuel = total * lpk / 100;
		int days = ym.lengthOfMonth();
		if (op.equals("GetMonthStatis")) {
			double hours = movingSeconds(pts) / 3600.0;
			return ok("avgSpeed", f(hours > 0 ? total / hours : 0, 1), "totalDistance", f(total, 1), "totalTime", f(hours, 1),
					"monthFuelLv", f(fuel, 2), "monthFuelCosts", f(fuel * fuelPrice, 2));
		}
		JSONArray arr = new JSONArray();
		for (int day = 1; day <= days; day++) {
			long s = ym.atDay(day).atStartOfDay().toEpochSecond(z);
			double k = km(between(dev, s, s + 86400));
			if (op.equals("GetMonthAvgFuelList")) arr.put(obj("fuelLv", k > 0 ? f(lpk, 1) : "0"));
			else if (op.equals("GetMonthTotalFuelList")) arr.put(obj("fuelLv", f(k * lpk / 100, 2)));
			else arr.put(obj("distance", f(k, 1)));
		}
		if (op.equals("GetMonthAvgFuelList")) return ok("monthAvgFuel", total > 0 ? f(lpk, 1) : "0", "arr", arr);
		if (op.equals("GetMonthAvgDistanceList")) return ok("monthTotalDistance", f(total, 1), "dayAvgDistance", f(total / days, 1), "arr", arr);
		return ok("monthTotalDistance", f(total, 1), "dayAvgDistance", f(total / days, 1), "monthFuelCosts", f(fuel * fuelPrice, 2), "arr", arr);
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
			arr.put(obj("beginDate", local(a.t, z), "endDate", local(b.t, z), "distance", f(km(pts.subList(t[0], t[1] + 1)), 1),
					"form", placeName(a.lat, a.lng), "to", placeName(b.lat, b.lng)));
		}
		return ok("dayFuelLv", f(total * lpk / 100, 2), "drivingDistance", f(total, 1), "avgFuel", total > 0 ? f(lpk, 1) : "0", "arr", arr);
	}

	private Pt newest(int dev) {
		List<Pt> l = track.get(dev);
		return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The device's points with from <= t < to, ascending. */
	private List<Pt> between(int dev, long from, long to) {
		List<Pt> out = new ArrayList<>();
		for (Pt q : track.getOrDefault(dev, List.of())) if (q.t >= from && q.t < to) out.add(q);
		return out;
	}

	/** Trips as [first, last] indexes: points with speed > 0, ended by a stop point (included) or a gap over 30 minutes. */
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

	/** Sum of the intervals between consecutive points whose first point has speed > 0. */
	static long movingSeconds(List<Pt> p) {
		long sum = 0;
		for (int i = 1; i < p.size(); i++) if (p.get(i - 1).speed > 0) sum += p.get(i).t - p.get(i - 1).t;
		return sum;
	}

	/** Haversine distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static int bearing(double lat1, double lng1, double lat2, double lng2) {
		double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
		return (int) Math.round(b + 360) % 360;
	}

	private String placeName(double lat, double lng) throws Exception {
		String best = "";
		double bestKm = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONArray pl = places.getJSONArray(i);
			double k = km(lat, lng, pl.getDouble(1), pl.getDouble(2));
			if (k < bestKm) { bestKm = k; best = pl.getString(0); }
		}
		return best;
	}

	private static String str(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null) throw new IllegalArgumentException("missing " + name);
		return v;
	}

	private static int num(Map<String, String> p, String name) {
		try { return Integer.parseInt(str(p, name).trim()); } catch (NumberFormatException e) { throw bad(name, p); }
	}

	private static double dbl(Map<String, String> p, String name) {
		try { return Double.parseDouble(str(p, name).trim()); } catch (NumberFormatException e) { throw bad(name, p); }
	}

	private static IllegalArgumentException bad(String name, Map<String, String> p) {
		return new IllegalArgumentException("bad " + name + " " + p.get(name));
	}

	/** TimeZones such as "8:00", "-5:30", "+8". */
	private static ZoneOffset zone(Map<String, String> p) {
		Matcher m = ZONE.matcher(str(p, "TimeZones").trim());
		if (!m.matches()) throw bad("TimeZones", p);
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

	/** A JSON object from key, value, key, value, ... in that order. */
	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** A success reply: state 0 followed by the given keys and values. */
	private static String ok(Object... kv) throws JSONException {
		JSONObject o = obj("state", 0);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o.toString();
	}

	private static String state(int s) throws JSONException { return obj("state", s).toString(); }

	private static <T> List<T> page(List<T> all, int pageNo, int size) {
		if (pageNo < 1 || size < 1 || (long) (pageNo - 1) * size >= all.size()) return List.of();
		return all.subList((pageNo - 1) * size, (int) Math.min(all.size(), (long) pageNo * size));
	}
}
