// Stand-in for the back-office server (the DataSnap service TOrderLanServerMethods) that the app reaches through
// DSProxy: a small HTTP server on 127.0.0.1 that speaks the wire format described at the top of
// stubs/com/lanronia/javaandroid/DSRESTConnection.java and answers from its own data file (stubs/servidor/datos.json)
// and from what the app sends. State (sessions, open shifts) is kept in memory.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Servidor {
	static final String RUTA = "/datasnap/rest/TOrderLanServerMethods/";
	static final String DATOS = "stubs/servidor/datos.json";

	// p: the in and in/out values in metadata order; returns the in/out and out values, then the return value
	interface Metodo {
		Object[] ejecutar(JSONArray p) throws Exception;
	}

	final JSONObject datos;
	final Map<String, Metodo> metodos = new HashMap<>();
	// "login||device id" -> FIELD_BD of the session
	final Map<String, Integer> sesiones = new ConcurrentHashMap<>();
	// "caja_/turno/dd/MM/yyyy" -> JSONTurno opened by AbrirTurno(ConTicket), with the localizador_ sent
	final Map<String, JSONObject> turnosAbiertos = new ConcurrentHashMap<>();
	private HttpServer http;
	private ExecutorService hilos;

	public static void main(String[] args) throws Exception {
		Servidor s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8083, args.length > 1 ? args[1] : DATOS);
		System.out.println("Servidor en 127.0.0.1:" + s.getPort());
	}

	public static Servidor iniciar(int port) throws Exception {
		return iniciar(port, DATOS);
	}

	public static Servidor iniciar(int port, String ruta) throws Exception {
		Servidor s = new Servidor(new JSONObject(new String(Files.readAllBytes(Paths.get(ruta)), StandardCharsets.UTF_8)));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext(RUTA, s::atender);
		s.hilos = Executors.newCachedThreadPool();
		s.http.setExecutor(s.hilos);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void parar() {
		http.stop(0);
		hilos.shutdownNow();
	}

	Servidor(JSONObject datosAux) {
		datos = datosAux;

		metodos.put("GetDatosConexion", p -> new Object[] {"", new JSONObject().put("CONEXIONES", lista("conexiones")).put("VERSION", datos.getJSONObject("version"))});
		metodos.put("LoginJSON", p -> {
			JSONObject d = p.getJSONObject(0);
			for (JSONObject v : filas("vendedores")) {
				String pass = d.optString("FIELD_PASS");
				if (v.getString("login").equals(d.optString("FIELD_LOGIN")) && (v.getString("pass").equals(pass) || v.getString("pin").equals(pass))) {
					sesiones.put(d.optString("FIELD_LOGIN") + "||" + d.optString("id"), d.optInt("FIELD_BD"));
					return new Object[] {"", true};
				}
			}
			return new Object[] {"Usuario o contraseña incorrectas", false};
		});
		metodos.put("GetVendedoresJSON", p -> new Object[] {"", lista("vendedores")});
		metodos.put("GetCajasJSON", p -> new Object[] {"", sesion(p, lista("cajas"))});
		metodos.put("GetTurnosJSON", p -> {
			String fecha = LocalDate.parse(p.getString(1).substring(0, 10)).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
			JSONArray turnos = new JSONArray();
			for (JSONObject t : filas("turnos")) {
				JSONObject caja = buscar("cajas", "caja_", t.get("caja_"));
				JSONObject abierto = turnosAbiertos.get(t.getInt("caja_") + "/" + t.getInt("turno") + "/" + fecha);
				turnos.put(t.put("almacen_", caja.getString("almacen_")).put("serie_", caja.getInt("serie_"))
						.put("vendedor_", abierto == null ? "" : abierto.optString("vendedor_")).put("fecha_apertura", fecha));
			}
			return new Object[] {"", sesion(p, turnos)};
		});
		metodos.put("AbrirTurno", p -> {
			sesion(p);
			return new Object[] {abrirTurno(p.getJSONObject(1), p.getString(2))};
		});
		metodos.put("AbrirTurnoConTicket", p -> {
			sesion(p);
			JSONObject turno = p.getJSONObject(1);
			String error = abrirTurno(turno, "");
			JSONObject ticket = new JSONObject(p.getJSONObject(2).toString()).put("b", turno.getInt("caja_")).put("c", turno.getInt("serie_"))
					.put("d", turno.getString("almacen_")).put("e", turno.getInt("turno")).put("f", turno.optString("vendedor_"));
			return new Object[] {error, error.isEmpty() ? ticket : null};
		});

		// Master data (ActualizarDatos)
		metodos.put("GetSeriesJSON", p -> {
			JSONArray series = lista("series");
			for (JSONObject a : filas("ajustes")) series.put(a);
			return new Object[] {"", sesion(p, series)};
		});
		metodos.put("GetLocalizadoresJSON", p -> new Object[] {"", sesion(p, lista("localizadores"))});
		metodos.put("GetSalonesJSON", p -> new Object[] {"", sesion(p, lista("salones"))});
		metodos.put("getImagenSalon", p -> {
			JSONObject s = buscar("salones", "salon_", p.get(0));
			return new Object[] {s == null ? new byte[0] : png(s.getInt("width"), s.getInt("height"), 0xF0E8D8)};
		});
		metodos.put("getImagenLocalizador", p -> {
			JSONObject l = buscar("localizadores", "imagen", p.get(0));
			return new Object[] {l == null ? new byte[0] : png(l.getInt("width"), l.getInt("height"), 0x8B5A2B)};
		});
		metodos.put("GetClientesJSON", p -> {
			// The cash customer's code goes in an element of its own (as "grupofavorito" among the groups), which the app skips
			return new Object[] {"", sesion(p, lista("clientes").put(new JSONObject().put("cliente_contado", datos.getInt("cliente_contado"))))};
		});
		metodos.put("GetGruposFiltroV2JSON", p -> {
			JSONObject d = p.getJSONObject(1);
			List<String> perfil = perfil(d.optString("FIELD_PERFIL_TERMINAL"));
			JSONArray grupos = new JSONArray();
			for (JSONObject g : filas("grupos")) {
				if (enLista(sinCircunflejo(d.optString("FIELD_GRUPO")), g.getString("grupo_")) && (perfil == null || perfil.contains(g.getString("grupo_")))) grupos.put(g);
			}
			if (!datos.optString("grupofavorito").isEmpty()) grupos.put(new JSONObject().put("grupofavorito", datos.getString("grupofavorito")));
			return new Object[] {"", sesion(p, grupos)};
		});
		metodos.put("GetArticulosFiltroV2JSON", p -> {
			JSONObject d = p.getJSONObject(1);
			List<String> perfil = perfil(d.optString("FIELD_PERFIL_TERMINAL"));
			String grupo = sinCircunflejo(d.optString("FIELD_GRUPO"));
			String almacen = sinCircunflejo(d.optString("FIELD_ALMACEN"));
			JSONArray articulos = new JSONArray();
			for (JSONObject a : filas("articulos")) {
				if (a.getString("grupo_").equals(grupo) && (perfil == null || perfil.contains(grupo))
						&& enRango(a.getString("articulo_"), d.optString("FIELD_ART_INI"), d.optString("FIELD_ART_FIN"))) {
					JSONObject stock = (JSONObject) a.remove("stock");
					articulos.put(a.put("disponibilidad", stock != null && stock.has(almacen) ? "S" : "N"));
				}
			}
			return new Object[] {"", sesion(p, articulos)};
		});
		metodos.put("getImagen", p -> {
			String ruta = p.getString(0);
			JSONObject g = buscar("grupos", "imagen", ruta);
			if (g == null) g = buscar("articulos", "imagen", ruta);
			return new Object[] {ruta.isEmpty() || g == null ? new byte[0] : png(64, 64, g.getInt("colorboton") & 0xFFFFFF)};
		});
		metodos.put("GetFamiliasFiltroJSON", p -> new Object[] {"", sesion(p, filtrar("familias", "familia_", p.getString(1)))});
		metodos.put("GetSubfamiliasFiltroJSON", p -> new Object[] {"", sesion(p, filtrar("subfamilias", "subfamilia_", p.getString(1)))});
		metodos.put("GetPropiedadesJSON", p -> new Object[] {"", sesion(p, lista("propiedades"))});
		metodos.put("GetValoresPropiedadesJSON", p -> new Object[] {"", sesion(p, lista("valores_propiedades"))});
		metodos.put("GetArtPropJSON", p -> new Object[] {"", sesion(p, lista("art_prop"))});
		metodos.put("GetArticulosCombinablesFiltroJSON", p -> {
			JSONArray combinados = new JSONArray();
			for (JSONObject c : filas("combinados")) {
				c.remove("precio");
				if (enRango(c.getString("articulo_"), p.getString(1), p.getString(2))) combinados.put(c);
			}
			return new Object[] {"", sesion(p, combinados)};
		});
		metodos.put("GetMenusJSON", p -> new Object[] {"", sesion(p, lista("menus"))});
		metodos.put("GetArtMenusJSON", p -> new Object[] {"", sesion(p, lista("art_menus"))});
		metodos.put("GetExtrasJSON", p -> new Object[] {"", sesion(p, lista("extras"))});
		metodos.put("GetArticulosExtrasJSON", p -> new Object[] {"", sesion(p, lista("articulos_extras"))});
		metodos.put("GetDesglosesJSON", p -> {
			List<JSONObject> desgloses = filas("desgloses");
			for (JSONObject d : desgloses) d.remove("precio");
			return new Object[] {"", sesion(p, new JSONArray(desgloses))};
		});
		metodos.put("GetTerminalesJSON", p -> {
			List<JSONObject> terminales = filas("terminales");
			for (JSONObject t : terminales) t.remove("grupos");
			return new Object[] {"", sesion(p, new JSONArray(terminales))};
		});
		metodos.put("GetComentariosJSON", p -> new Object[] {"", sesion(p, lista("comentarios"))});
		Tickets.registrar(this);
	}

	private void atender(HttpExchange ex) throws IOException {
		int estado = 200;
		String tipo = "application/json";
		byte[] cuerpo;
		try {
			String[] partes = ex.getRequestURI().getRawPath().substring(RUTA.length()).split("/", -1);
			// In this stub the quotes are dropped and the same method answers both GET and POST,
			// unlike DataSnap, which sends a POST to the method named with the prefix "update"
			// unless the URL gives the method name in quotes.
			String nombre = URLDecoder.decode(partes[0], StandardCharsets.UTF_8).replace("\"", "");
			Metodo m = metodos.get(nombre);
			if (m == null) throw new Exception("Método no encontrado: " + nombre);
			JSONArray p;
			if (ex.getRequestMethod().equals("POST")) {
				p = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("_parameters");
			} else {
				p = new JSONArray();
				for (int i = 1; i < partes.length; i++) p.put(URLDecoder.decode(partes[i], StandardCharsets.UTF_8));
			}
			Object[] r = m.ejecutar(p);
			if (r.length == 1 && r[0] instanceof byte[]) {
				tipo = "application/octet-stream";
				cuerpo = (byte[]) r[0];
			} else {
				JSONArray result = new JSONArray();
				for (Object o : r) result.put(o == null ? JSONObject.NULL : o);
				cuerpo = ("{\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			estado = 500;
			cuerpo = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}

	// Checks the session named by the JSONLogin in p[0]
	void sesion(JSONArray p) throws Exception {
		JSONObject login = p.getJSONObject(0);
		if (!sesiones.containsKey(login.optString("FIELD_LOGIN") + "||" + login.optString("id"))) throw new Exception("Invalid session id");
	}

	<T> T sesion(JSONArray p, T valor) throws Exception {
		sesion(p);
		return valor;
	}

	// Returns the error text ("" when the shift exists) and records it as opened
	String abrirTurno(JSONObject turno, String localizador) throws Exception {
		String clave = turno.getInt("caja_") + "/" + turno.getInt("turno");
		for (JSONObject t : filas("turnos")) {
			if (clave.equals(t.getInt("caja_") + "/" + t.getInt("turno"))) {
				turnosAbiertos.put(clave + "/" + turno.getString("fecha_apertura"), new JSONObject(turno.toString()).put("localizador_", sinCircunflejo(localizador)));
				return "";
			}
		}
		return "El turno " + turno.getInt("turno") + " no existe en la caja " + turno.getInt("caja_");
	}

	// A copy of a list of the data file, so that answers never change the data
	JSONArray lista(String clave) throws Exception {
		return new JSONArray(datos.getJSONArray(clave).toString());
	}

	List<JSONObject> filas(String clave) throws Exception {
		JSONArray l = lista(clave);
		List<JSONObject> filas = new ArrayList<>();
		for (int i = 0; i < l.length(); i++) filas.add(l.getJSONObject(i));
		return filas;
	}

	// The first row whose campo has the value given (compared as text)
	JSONObject buscar(String clave, String campo, Object valor) throws Exception {
		for (JSONObject f : filas(clave)) {
			if (String.valueOf(f.opt(campo)).equals(String.valueOf(valor))) return f;
		}
		return null;
	}

	// Groups of a terminal profile; null (no restriction) for "0" or ""
	List<String> perfil(String perfil_) throws Exception {
		JSONObject t = buscar("terminales", "perfil_", perfil_);
		if (t == null) return null;
		JSONArray grupos = t.getJSONArray("grupos");
		String[] lista = new String[grupos.length()];
		for (int i = 0; i < lista.length; i++) lista[i] = grupos.getString(i);
		return Arrays.asList(lista);
	}

	JSONArray filtrar(String clave, String campo, String codigos) throws Exception {
		JSONArray res = new JSONArray();
		for (JSONObject f : filas(clave)) {
			if (enLista(sinCircunflejo(codigos), f.getString(campo))) res.put(f);
		}
		return res;
	}

	static String sinCircunflejo(String s) {
		return s.startsWith("^") ? s.substring(1) : s;
	}

	// codigos: codes separated by commas, semicolons or spaces; empty means all
	static boolean enLista(String codigos, String codigo) {
		return codigos.trim().isEmpty() || Arrays.asList(codigos.trim().split("[,;\\s]+")).contains(codigo);
	}

	static boolean enRango(String codigo, String ini, String fin) {
		ini = sinCircunflejo(ini).trim();
		fin = sinCircunflejo(fin).trim();
		return codigo.compareToIgnoreCase(ini) >= 0 && (fin.isEmpty() || codigo.compareToIgnoreCase(fin) <= 0);
	}

	// A plain RGB PNG of one colour
	static byte[] png(int ancho, int alto, int rgb) throws IOException {
		ByteArrayOutputStream pixeles = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixeles)) {
			byte[] fila = new byte[1 + ancho * 3];
			for (int x = 0; x < ancho; x++) {
				fila[1 + x * 3] = (byte) (rgb >> 16);
				fila[2 + x * 3] = (byte) (rgb >> 8);
				fila[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < alto; y++) z.write(fila);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream cabecera = new ByteArrayOutputStream();
		DataOutputStream c = new DataOutputStream(cabecera);
		c.writeInt(ancho);
		c.writeInt(alto);
		c.write(new byte[] {8, 2, 0, 0, 0});
		trozo(out, "IHDR", cabecera.toByteArray());
		trozo(out, "IDAT", pixeles.toByteArray());
		trozo(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	static void trozo(DataOutputStream out, String tipo, byte[] datos) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(tipo.getBytes(StandardCharsets.US_ASCII));
		crc.update(datos);
		out.writeInt(datos.length);
		out.writeBytes(tipo);
		out.write(datos);
		out.writeInt((int) crc.getValue());
	}
}
