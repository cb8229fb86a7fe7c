// Stand-in for the delivery robots' cloud API that com.galriren.robots.TBellaBot calls through Volley (setting
// key_robot_url_conexion): a small HTTP server on 127.0.0.1 for one robot (its id and the names of the destinations on
// its map are given at start) in one group. It registers devices (add/device; 10005 when already registered), keeps the
// notification URL it is given (notify/url), answers the group, robot and destination lists to a registered device, and records
// the calls (robot/call) and the delivery tasks (robot/delivery/task, the destination of each tray) it is sent.
package robots;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NubeRobot {
	static final String GRUPO = "G1";

	private final String robot;
	private final List<String> destinos;
	// deviceId -> deviceSecret
	private final Map<String, String> dispositivos = new HashMap<>();
	private final List<String> llamadas = new ArrayList<>();
	private final List<List<String>> entregas = new ArrayList<>();
	private String urlNotificaciones = "";
	private HttpServer http;

	private NubeRobot(String robot, String... destinos) {
		this.robot = robot;
		this.destinos = Arrays.asList(destinos);
	}

	// Port 0 takes a free port
	public static NubeRobot iniciar(int puerto, String robot, String... destinos) throws IOException {
		NubeRobot n = new NubeRobot(robot, destinos);
		n.http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		n.http.createContext("/api/", n::atender);
		n.http.start();
		return n;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void parar() {
		http.stop(0);
	}

	// Destinations called with robot/call, in order
	public synchronized List<String> getLlamadas() {
		return new ArrayList<>(llamadas);
	}

	// Delivery tasks, each the destination of every tray ("" for an empty tray)
	public synchronized List<List<String>> getEntregas() {
		return new ArrayList<>(entregas);
	}

	public synchronized String getUrlNotificaciones() {
		return urlNotificaciones;
	}

	private synchronized void atender(HttpExchange ex) throws IOException {
		JSONObject r;
		try {
			String metodo = ex.getRequestURI().getPath().substring("/api/".length());
			Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
			JSONObject d = ex.getRequestMethod().equals("POST") ? new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new JSONObject();
			String dispositivo = q.containsKey("device") ? q.get("device") : d.optString("deviceId");
			if (metodo.equals("add/device")) {
				if (dispositivo.isEmpty() || d.optString("deviceSecret").isEmpty()) r = error(10001, "deviceId and deviceSecret are required");
				else if (d.optString("deviceSecret").equals(dispositivos.get(dispositivo))) r = error(10005, "device already added");
				else if (dispositivos.containsKey(dispositivo)) r = error(10002, "wrong deviceSecret");
				else {
					dispositivos.put(dispositivo, d.getString("deviceSecret"));
					r = ok(new JSONObject());
				}
			} else if (metodo.equals("notify/url")) {
				urlNotificaciones = d.getString("url");
				r = ok(new JSONObject());
			} else if (!dispositivos.containsKey(dispositivo)) {
				r = error(10003, "device not added");
			} else if (metodo.equals("robot/groups")) {
				r = ok(new JSONObject().put("robotGroups", new JSONArray().put(new JSONObject().put("id", GRUPO))));
			} else if (metodo.equals("robots")) {
				JSONArray robots = new JSONArray();
				if (GRUPO.equals(q.get("group_id"))) robots.put(new JSONObject().put("id", robot));
				r = ok(new JSONObject().put("robots", robots));
			} else if (!robot.equals(q.containsKey("robot_id") ? q.get("robot_id") : d.optString("robotId"))) {
				r = error(10004, "robot not found");
			} else if (metodo.equals("destinations")) {
				int tamano = Integer.parseInt(q.get("page_size")), desde = (Integer.parseInt(q.get("page_index")) - 1) * tamano;
				JSONArray lista = new JSONArray();
				for (int i = desde; i < destinos.size() && i < desde + tamano; i++) lista.put(new JSONObject().put("name", destinos.get(i)).put("type", "table"));
				r = ok(new JSONObject().put("destinations", lista));
			} else if (metodo.equals("robot/call")) {
				String destino = d.getJSONObject("destination").getString("name");
				if (!destinos.contains(destino)) r = error(10006, "destination not found: " + destino);
				else {
					llamadas.add(destino);
					r = ok(new JSONObject());
				}
			} else if (metodo.equals("robot/delivery/task")) {
				JSONArray bandejas = d.getJSONArray("trays");
				List<String> entrega = new ArrayList<>();
				for (int i = 0; i < bandejas.length(); i++) {
					JSONArray ds = bandejas.getJSONObject(i).getJSONArray("destinations");
					String destino = ds.length() == 0 ? "" : ds.getJSONObject(0).getString("destination");
					if (!destino.isEmpty() && !destinos.contains(destino)) throw new Exception("destination not found: " + destino);
					entrega.add(destino);
				}
				entregas.add(entrega);
				r = ok(new JSONObject());
			} else {
				r = error(404, "unknown method " + metodo);
			}
		} catch (Exception e) {
			r = error(10000, String.valueOf(e.getMessage()));
		}
		byte[] cuerpo = r.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}

	static JSONObject ok(JSONObject datos) throws Exception {
		return new JSONObject().put("code", 0).put("msg", "ok").put("data", datos);
	}

	static JSONObject error(int codigo, String msg) {
		try {
			return new JSONObject().put("code", codigo).put("msg", msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Map<String, String> parametros(String query) {
		Map<String, String> q = new HashMap<>();
		if (query == null) return q;
		for (String par : query.split("&")) {
			int i = par.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}
}
