// Part of the server stand-in for the back-office server (see Servidor.java): the ticket methods. Tickets travel as
// the app's ticket JSON (TTicket.ticketToJSONObject: header keys a..Z, lines in "D"). Lines are priced from the data
// file (article tariffs, extras, combinations, breakdowns, menus; extras and menu dishes add their increments to the
// price of their line, as the app only totals the other lines), totals are computed, orders are marked sent, and
// parked tickets (by number "w", each with its table "g"), charged documents, stock and uploaded configurations are
// kept in memory. Whenever the parked tickets change, BM_TICKETS_CHANGE goes by UDP to the app's listener on
// 127.0.0.1 (port 18083, or the system property "orderlan.udp.port").
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Tickets {
	final Servidor s;
	// numero_aparcado "w" -> parked ticket
	final Map<Integer, JSONObject> aparcados = new LinkedHashMap<>();
	// numero_aparcado -> id of the device that has recovered it (the ticket is "u" locked for the others)
	final Map<Integer, String> bloqueos = new HashMap<>();
	final List<JSONObject> documentos = new ArrayList<>();
	// "T1" / "F1" (document type and series) -> next number
	final Map<String, Integer> contadores = new HashMap<>();
	// "articulo/almacen" -> units left, for the articles with stock in the data file
	Map<String, Double> stock;
	// device id -> configuration file uploaded
	final Map<String, String> configuraciones = new HashMap<>();
	int siguienteAparcado = 1;
	int comandas = 0;

	Tickets(Servidor s) {
		this.s = s;
	}

	static void registrar(Servidor s) {
		new Tickets(s).metodos();
	}

	void metodo(String nombre, Servidor.Metodo m) {
		s.metodos.put(nombre, p -> {
			synchronized (this) {
				return m.ejecutar(p);
			}
		});
	}

	void metodos() {
		// Part 2: lines, orders, parked tickets
		metodo("AddLineaTicket_v2", p -> {
			s.sesion(p);
			JSONObject t = p.getJSONObject(1), d = p.getJSONObject(2);
			JSONObject art = articulo(d.getString("art"));
			return anadir(p, conExtras(t, linea(t, art, cantidad(d), precio(t, art)), p.getJSONArray(3)));
		});
		metodo("AddLineaTicketCombinado_v3", p -> {
			s.sesion(p);
			JSONObject t = p.getJSONObject(1), d = p.getJSONObject(2);
			String bas = d.getString("bas"), com = d.getString("com"), prp = d.optString("prp"), val = d.optString("val");
			JSONObject base = articulo(bas), comb = articulo(com);
			Double precio = null;
			for (JSONObject c1 : s.filas("combinados")) {
				for (JSONObject c2 : s.filas("combinados")) {
					if (c1.getString("articulo_").equals(bas) && c2.getString("combinado_").equals(c1.getString("combinado_")) && c2.getString("articulo_").equals(com)
							&& (precio == null || c2.optString("propiedad_").equals(prp) && c2.optString("valor_prop").equals(val))) precio = c2.getDouble("precio");
				}
			}
			if (precio == null) throw new Exception("No existe el combinado de " + base.getString("nombre") + " con " + comb.getString("nombre"));
			JSONObject l = linea(t, base, cantidad(d), precio).put("a", bas + " & " + com).put("N", bas).put("O", com)
					.put("c", base.getString("nombre") + " & " + comb.getString("nombre"));
			l.remove("V");
			l.remove("v");
			if (!val.isEmpty()) {
				l.put("P", prp).put("Q", val);
				for (JSONObject v : s.filas("valores_propiedades")) {
					if (v.getString("propiedad_").equals(prp) && v.getString("valor").equals(val)) l.put("c", l.getString("c") + " " + v.getString("descripcion"));
				}
			}
			List<JSONObject> nuevas = new ArrayList<>();
			nuevas.add(l);
			return anadir(p, nuevas);
		});
		metodo("AddLineaTicketDesglose_v2", p -> {
			s.sesion(p);
			JSONObject t = p.getJSONObject(1), d = p.getJSONObject(2);
			JSONObject art = articulo(d.getString("art"));
			String val = d.optString("val"), descripcion = d.optString("prp");
			double precio = precio(t, art);
			for (JSONObject x : s.filas("desgloses")) {
				if (x.getString("articulo").equals(art.getString("articulo_")) && x.getString("valor").equals(val)) precio = x.getDouble("precio");
			}
			JSONObject l = linea(t, art, cantidad(d), precio).put("c", art.getString("nombre") + " " + descripcion).put("H", val).put("G", descripcion);
			return anadir(p, conExtras(t, l, p.getJSONArray(3)));
		});
		metodo("AddLineaMenu_v2", p -> {
			s.sesion(p);
			JSONObject t = p.getJSONObject(1), d = p.getJSONObject(2);
			if (t.optBoolean("SINC")) reservar(t, sincronizar(t), false, false);
			t.remove("SINC");
			JSONArray lin = p.getJSONArray(3);
			String menu = d.getString("men");
			JSONObject art = articulo(menu);
			double cantidad = cantidad(d);
			// lines[0] is the menu line; then each dish (I "N") followed by its extras (I "S")
			JSONObject cab = completar(t, lin.getJSONObject(0), art).put("y", menu);
			double incrementos = 0;
			List<JSONObject> partes = new ArrayList<>();
			JSONObject plato = null;
			for (int i = 1; i < lin.length(); i++) {
				JSONObject l = lin.getJSONObject(i);
				if ("S".equals(l.optString("I"))) {
					l = extra(t, l, plato == null ? 1 : plato.optDouble("l", 1)).put("K", "S");
				} else {
					for (JSONObject am : s.filas("art_menus")) {
						if (am.getString("menu_").equals(menu) && am.getString("articulo_").equals(l.optString("a"))) l.put("m", am.getDouble("incprecio"));
					}
					for (String k : new String[] {"ea", "og", "dg", "pr", "I"}) l.remove(k);
					plato = completar(t, l.put("K", "S"), articulo(l.getString("a")));
				}
				incrementos += l.optDouble("m", 0) * l.optDouble("l", 1);
				partes.add(l);
			}
			cab.put("m", r2(precio(t, art) + incrementos / cantidad));
			// Broken down ("H" "S"): one menu line of 1 unit, with its dishes of 1 unit, for each menu
			boolean desglosar = "S".equals(cab.optString("H"));
			List<JSONObject> nuevas = new ArrayList<>();
			for (int n = 0; n < (desglosar ? cantidad : 1); n++) {
				nuevas.add(copia(cab).put("l", desglosar ? 1 : cantidad));
				for (JSONObject l : partes) nuevas.add(desglosar ? copia(l).put("l", 1) : copia(l));
			}
			return anadir(p, nuevas);
		});
		metodo("EnviarComandaV5JSON", p -> {
			s.sesion(p);
			JSONObject t = p.getJSONObject(1);
			boolean aparcar = "S".equals(t.remove("ap"));
			int fe = t.optInt("fe");
			t.remove("fe");
			if (duplicado(t) != null) {
				if (fe == 0) return new Object[] {"GUID duplicado al enviar comanda", null};
				if (fe == 2) return new Object[] {"", calcular(t)};
				t.put("ID", UUID.randomUUID().toString());
			}
			comandar(t);
			guardar(calcular(t), aparcar);
			return new Object[] {"", t};
		});
		metodo("EnviarOrdenJSON", p -> {
			s.sesion(p);
			JSONObject t = p.getJSONObject(1);
			int orden = Integer.parseInt(p.getString(2));
			JSONArray d = lineas(t);
			for (int i = 0; i < d.length(); i++) {
				if (d.getJSONObject(i).optInt("v") == orden) d.getJSONObject(i).put("w", "S");
			}
			if (orden > t.optInt("C")) t.put("C", orden);
			guardar(calcular(t), p.getInt(3) == 1);
			return new Object[] {""};
		});
		metodo("SincronizarTicketJSON", p -> {
			s.sesion(p);
			JSONObject t = p.getJSONObject(1);
			int accion = p.getInt(2);
			int orden = Integer.parseInt(t.optString("OI", "0"));
			int fe = t.optInt("fe");
			t.remove("fe");
			boolean comprobar = t.has("dis") && t.optInt("dis") == 0;
			t.remove("OI");
			t.remove("dis");
			// 0 none, 1 park, 2 sent to the kitchen, 3 park + sent, 4 bill printed, 5 park + printed, 6 before
			// closing, 7 order (course) OI sent, 8 park + order sent, 9 before printing the bill
			boolean aparcar = accion == 1 || accion == 3 || accion == 5 || accion == 8;
			if ((aparcar || accion == 2) && duplicado(t) != null) {
				if (fe == 0) return new Object[] {"GUID duplicado al " + (accion == 2 || accion == 3 ? "enviar" : "aparcar") + " comanda", null};
				if (fe == 2) return new Object[] {"", calcular(t)};
				t.put("ID", UUID.randomUUID().toString());
			}
			JSONObject recibido = copia(t);
			List<JSONObject> nuevas = sincronizar(t);
			String wrd = reservar(t, nuevas, comprobar, false);
			if (wrd != null) return new Object[] {"", recibido.put("WRD", wrd)};
			for (JSONObject l : nuevas) {
				if (l.optDouble("m", 0) == 0 && !"S".equals(l.optString("k")) && !"S".equals(l.optString("I")) && !"S".equals(l.optString("K"))) t.put("M", "S");
			}
			if (accion == 2 || accion == 3) comandar(t);
			if (accion == 4 || accion == 5) t.put("t", "S");
			if (accion == 7 || accion == 8) {
				JSONArray d = lineas(t);
				for (int i = 0; i < d.length(); i++) {
					if (d.getJSONObject(i).optInt("v") == orden) d.getJSONObject(i).put("w", "S");
				}
				if (orden > t.optInt("C")) t.put("C", orden);
			}
			guardar(calcular(t), aparcar && !t.has("M"));
			return new Object[] {"", t};
		});
		metodo("ActualizarDisponibilidad", p -> {
			s.sesion(p);
			devolver(p.getJSONObject(1), -1);
			return new Object[] {""};
		});
		metodo("GetTicketsAparcadosJSON", p -> {
			s.sesion(p);
			JSONArray res = new JSONArray();
			for (JSONObject t : aparcados.values()) {
				if ((p.getString(1).equals("S") || t.optInt("y") == p.getInt(2)) && (p.getString(3).isEmpty() || t.optString("g").equals(p.getString(3)))) {
					JSONObject c = copia(t);
					if (bloqueos.containsKey(t.getInt("w"))) c.put("u", "S");
					res.put(c);
				}
			}
			return new Object[] {"", res};
		});
		metodo("AparcarTicketJSON", p -> {
			s.sesion(p);
			guardar(calcular(p.getJSONObject(1)), true);
			return new Object[] {""};
		});
		metodo("AparcarYRecuperarTicketJSON", p -> {
			s.sesion(p);
			JSONObject actual = p.getJSONObject(1);
			String dispositivo = p.getJSONObject(0).optString("id");
			if (lineas(actual).length() > 0) guardar(calcular(actual), true);
			else bloqueos.remove(actual.optInt("w"));
			JSONObject t = null;
			for (JSONObject a : aparcados.values()) {
				if (a.optInt("c") == p.getInt(2) && a.optInt("a") == p.getInt(3)) t = a;
			}
			if (t == null) return new Object[] {"El ticket solicitado ya no se ha encontrado", null};
			String otro = bloqueos.get(t.getInt("w"));
			if (otro != null && !otro.equals(dispositivo)) return new Object[] {"Ticket bloqueado recuperado en otra sesión", null};
			bloqueos.put(t.getInt("w"), dispositivo);
			avisar();
			return new Object[] {"", copia(t)};
		});
		metodo("CambiarLocalizadorTicketAparcado", p -> {
			s.sesion(p);
			JSONObject t = calcular(p.getJSONObject(1));
			if (!aparcados.containsKey(t.optInt("w"))) return new Object[] {"El ticket solicitado ya no se ha encontrado", null};
			guardar(t, false);
			return new Object[] {"", t};
		});
		metodo("AnularTicketAparcado", p -> {
			s.sesion(p);
			JSONObject t = p.getJSONObject(1);
			if (aparcados.remove(t.optInt("w")) == null) return new Object[] {"Ticket aparcado no se encuentra. No se puede anular"};
			bloqueos.remove(t.optInt("w"));
			devolver(t, 1);
			avisar();
			return new Object[] {""};
		});
		metodo("AgruparTickets", p -> {
			s.sesion(p);
			JSONObject origen = aparcados.get(p.getJSONObject(1).optInt("w")), destino = aparcados.get(p.getJSONObject(2).optInt("w"));
			if (origen == null || destino == null || origen == destino) return new Object[] {"El ticket solicitado ya no se ha encontrado"};
			JSONArray d = lineas(origen);
			for (int i = 0; i < d.length(); i++) lineas(destino).put(d.getJSONObject(i));
			aparcados.remove(origen.getInt("w"));
			bloqueos.remove(origen.getInt("w"));
			calcular(destino);
			avisar();
			return new Object[] {""};
		});
		metodo("PutLog", p -> {
			s.sesion(p);
			JSONObject l = p.getJSONObject(1);
			System.out.println("LOG " + p.getJSONObject(0).optString("FIELD_LOGIN") + " " + l.optString("FIELD_OPERACION") + " " + l.optString("FIELD_OBJETO") + " " + l.optString("FIELD_DESCRIPCION"));
			return new Object[0];
		});

		// Part 3: bill, charge, kitchen state, documents, hotel, configuration
		metodo("ConsolidarCuentaJSON", p -> {
			s.sesion(p);
			JSONObject t = consolidar(p.getJSONObject(1));
			guardar(t, false);
			// The app prints the consolidated ticket at once as a simplified invoice: its number and date go with it
			return new Object[] {"", t.put("a", t.getInt("B")).put("l", t.getString("HC"))};
		});
		metodo("ImprimirCuentaJSON", p -> {
			s.sesion(p);
			JSONObject t = consolidar(p.getJSONObject(1)).put("t", "S");
			guardar(t, p.getInt(2) == 1);
			return new Object[] {"", t.put("P", String.valueOf(t.getInt("B"))).put("Q", String.valueOf(t.getInt("A")))};
		});
		metodo("CobrarTicketJSON", p -> {
			s.sesion(p);
			JSONObject t = calcular(p.getJSONObject(1));
			boolean factura = p.getInt(2) == 1;
			int contado = s.datos.getInt("cliente_contado");
			if (factura && t.optInt("i", contado) == contado) return new Object[] {"Seleccione un cliente distinto del de contado", null};
			double total = t.optDouble("s", 0);
			double pagado = t.optDouble("F", 0) + t.optDouble("G", 0) + t.optDouble("H", 0) + t.optDouble("I", 0) + t.optDouble("N", 0);
			poner(t, "K", total);
			poner(t, "J", r2(Math.max(0, pagado - total)));
			if (factura || t.optInt("B") == 0) t.put("A", t.optInt("c")).put("B", numero(factura ? "F" : "T", t.optInt("c")));
			int w = t.optInt("w");
			if (p.getInt(3) == 0 && aparcados.remove(w) != null) {
				bloqueos.remove(w);
				avisar();
			}
			for (String k : new String[] {"u", "v", "w", "x", "y"}) t.remove(k);
			t.put("a", t.getInt("B")).put("c", t.getInt("A")).put("l", ahora()).put("DOC", factura ? "F" : "T");
			if (t.has("hot_hab")) t.put("hab", t.getString("hot_hab"));
			documentos.add(t);
			return new Object[] {"", new JSONObject().put("O", t.getInt("c") + "/" + t.getInt("a"))};
		});
		metodo("GetReservasHotelanJSON", p -> new Object[] {"", s.sesion(p, s.lista("reservas_hotel"))});
		metodo("ConsultaEstadoCocina", p -> {
			s.sesion(p);
			JSONArray res = new JSONArray();
			for (JSONObject t : aparcados.values()) {
				if (t.optInt("x") == p.getInt(1) && t.optInt("w") == p.getInt(2)) estadoCocina(t, res);
			}
			return new Object[] {"", res};
		});
		metodo("ConsultaEstadoCocinaLoc", p -> {
			s.sesion(p);
			JSONArray res = new JSONArray();
			for (JSONObject t : aparcados.values()) {
				if (t.optString("g").equals(p.getString(1))) estadoCocina(t, res);
			}
			return new Object[] {"", res};
		});
		metodo("GetDocumentos", p -> {
			s.sesion(p);
			JSONObject d = p.getJSONObject(1);
			JSONArray res = new JSONArray();
			for (JSONObject doc : documentos) {
				if (doc.getString("DOC").equals(d.optString("DOC")) && doc.getString("l").startsWith(d.optString("FECHA"))
						&& (d.optString("VENDEDOR").isEmpty() || doc.optString("f").equals(d.optString("VENDEDOR")))) res.put(copia(doc));
			}
			return new Object[] {"", res};
		});
		metodo("GetDocumento", p -> {
			s.sesion(p);
			JSONObject d = p.getJSONObject(1);
			for (JSONObject doc : documentos) {
				if (doc.getString("DOC").equals(d.optString("DOC")) && doc.getInt("c") == d.optInt("SERIE") && doc.getInt("a") == d.optInt("NUMERO")) return new Object[] {"", copia(doc)};
			}
			return new Object[] {"Documento no encontrado", null};
		});
		// The login here is the device's full data (no FIELD_LOGIN), so there is no session to check
		metodo("GuardarConfiguracionEnServicioJSON", p -> {
			configuraciones.put(p.getJSONObject(0).optString("id"), p.getJSONObject(1).getString("CONFIG_FILE"));
			return new Object[] {"", 1};
		});
	}

	// The new lines go at the end of the ticket, which is answered whole; WRD (not enough stock) leaves it as it was
	Object[] anadir(JSONArray p, List<JSONObject> nuevas) throws Exception {
		JSONObject t = p.getJSONObject(1), d = p.getJSONObject(2);
		String wrd = reservar(t, nuevas, d.optInt("dis") == 0, "S".equals(d.optString("stk")));
		if (wrd != null) return new Object[] {"", t.put("WRD", wrd)};
		for (JSONObject l : nuevas) {
			lineas(t).put(l);
			if (l.optDouble("m", 0) == 0 && !"S".equals(l.optString("I")) && !"S".equals(l.optString("K"))) t.put("M", "S");
		}
		return new Object[] {"", calcular(t)};
	}

	JSONObject articulo(String codigo) throws Exception {
		JSONObject a = s.buscar("articulos", "articulo_", codigo);
		if (a == null) throw new Exception("El artículo " + codigo + " no existe");
		return a;
	}

	// Price of the article in the tariff of the ticket's table ("tarifa" of the localizador; 1 when it has none)
	double precio(JSONObject t, JSONObject art) throws Exception {
		JSONObject loc = s.buscar("localizadores", "localizador_", t.optString("g"));
		String tarifa = loc == null || loc.optString("tarifa").isEmpty() ? "1" : loc.getString("tarifa");
		return art.optDouble("tarifa" + tarifa, art.optDouble("tarifa1", 0));
	}

	static double cantidad(JSONObject d) {
		return d.optString("uds").isEmpty() ? 1 : Double.parseDouble(d.optString("uds"));
	}

	JSONObject linea(JSONObject t, JSONObject art, double cantidad, double precio) throws Exception {
		JSONObject l = new JSONObject().put("a", art.getString("articulo_")).put("c", art.getString("nombre")).put("V", art.getString("grupo_"))
				.put("l", cantidad).put("m", precio);
		if (art.optInt("orden_comanda") != 0) l.put("v", art.getInt("orden_comanda"));
		return completar(t, l, art);
	}

	// Tax of the article (or none), time, waiter, till and series, and the line counts as synchronised
	JSONObject completar(JSONObject t, JSONObject l, JSONObject art) throws Exception {
		if (art != null) {
			l.put("e", (int) art.getDouble("iva")).put("o", art.getDouble("iva")).put("f", art.getString("subfamilia_"));
			poner(l, "s", art.optDouble("rec", 0));
			JSONObject sub = s.buscar("subfamilias", "subfamilia_", art.getString("subfamilia_"));
			if (sub != null) l.put("g", sub.getString("familia_"));
		} else {
			l.put("e", 0);
		}
		if (!l.has("x")) l.put("x", ahora());
		if (!l.has("j")) l.put("j", t.optString("f"));
		if (t.optInt("b") > 0) l.put("D", t.getInt("b"));
		if (t.optInt("c") > 0) l.put("E", t.getInt("c"));
		return l.put("W", "S");
	}

	// The line followed by one line for each extra (TExtra.extraToJSONObject), whose increment goes into its price
	List<JSONObject> conExtras(JSONObject t, JSONObject l, JSONArray extras) throws Exception {
		List<JSONObject> res = new ArrayList<>();
		res.add(l);
		for (int i = 0; i < extras.length(); i++) {
			JSONObject e = extra(t, extras.getJSONObject(i), l.getDouble("l"));
			l.put("m", r2(l.getDouble("m") + e.getDouble("m"))).put("F", "S");
			res.add(e);
		}
		return res;
	}

	JSONObject extra(JSONObject t, JSONObject e, double cantidad) throws Exception {
		double inc = e.optDouble("T", 0);
		for (JSONObject ae : s.filas("articulos_extras")) {
			if (ae.getString("grupoextra_").equals(e.optString("J")) && ae.getInt("ordextra") == e.optInt("oe")) inc = ae.getDouble("incextra");
		}
		String art = e.optString("a"), concepto = e.optString("c");
		JSONObject l = new JSONObject().put("I", "S").put("J", e.optString("J")).put("l", cantidad).put("m", inc).put("T", inc);
		if (art.isEmpty()) {
			l.put("i", concepto);
		} else {
			l.put("a", art);
			if (concepto.isEmpty()) concepto = articulo(art).getString("nombre");
		}
		if (e.optDouble("U", 1) != 1) l.put("U", e.getDouble("U"));
		if ("S".equals(e.optString("K"))) l.put("K", "S");
		return completar(t, l.put("c", concepto), art.isEmpty() ? null : articulo(art));
	}

	// Lines the app added offline (no "W"): they get their tax, and a price from the data file when they came
	// without one (or with the bare article price, then the increments of their new extras are added)
	List<JSONObject> sincronizar(JSONObject t) throws Exception {
		List<JSONObject> nuevas = new ArrayList<>();
		JSONArray d = lineas(t);
		JSONObject cab = null;
		for (int i = 0; i < d.length(); i++) {
			JSONObject l = d.getJSONObject(i);
			boolean esExtra = "S".equals(l.optString("I"));
			if (!esExtra) cab = null;
			if (l.has("W")) continue;
			nuevas.add(l);
			String a = l.has("N") ? l.getString("N") : l.optString("a");
			JSONObject art = s.buscar("articulos", "articulo_", a);
			if (esExtra) {
				if (cab != null) cab.put("m", r2(cab.optDouble("m", 0) + l.optDouble("m", 0)));
			} else if (art != null && !"S".equals(l.optString("K")) && !"S".equals(l.optString("k")) && l.optString("y").isEmpty()) {
				double precio = precio(t, art);
				for (JSONObject c1 : s.filas("combinados")) {
					for (JSONObject c2 : s.filas("combinados")) {
						if (c1.getString("articulo_").equals(a) && c2.getString("combinado_").equals(c1.getString("combinado_")) && c2.getString("articulo_").equals(l.optString("O"))) precio = c2.getDouble("precio");
					}
				}
				for (JSONObject x : s.filas("desgloses")) {
					if (x.getString("articulo").equals(a) && x.getString("valor").equals(l.optString("H"))) precio = x.getDouble("precio");
				}
				if (l.optDouble("m", 0) == 0 || l.optDouble("m", 0) == precio) {
					l.put("m", precio);
					cab = l;
				}
			}
			completar(t, l, art);
		}
		return nuevas;
	}

	// Article codes of a line: both articles of a combined line
	static String[] articulos(JSONObject l) {
		return l.has("N") ? new String[] {l.optString("N"), l.optString("O")} : new String[] {l.optString("a")};
	}

	// Adds the units of the ticket's lines, times signo, to the stock of its store ("d")
	void devolver(JSONObject t, double signo) throws Exception {
		JSONArray d = lineas(t);
		for (int i = 0; i < d.length(); i++) {
			JSONObject l = d.getJSONObject(i);
			if ("S".equals(l.optString("I"))) continue;
			for (String a : articulos(l)) {
				if (stock().containsKey(a + "/" + t.optString("d"))) stock().merge(a + "/" + t.optString("d"), signo * l.optDouble("l", 0), Double::sum);
			}
		}
	}

	Map<String, Double> stock() throws Exception {
		if (stock == null) {
			stock = new HashMap<>();
			for (JSONObject a : s.filas("articulos")) {
				JSONObject st = a.optJSONObject("stock");
				if (st == null) continue;
				for (Iterator<String> i = st.keys(); i.hasNext(); ) {
					String almacen = i.next();
					stock.put(a.getString("articulo_") + "/" + almacen, st.getDouble(almacen));
				}
			}
		}
		return stock;
	}

	// Takes the units of the new lines from the stock of the ticket's store ("d"). Answers the WRD text when comprobar
	// and there are not enough (nothing taken then); with avisarMinimo, stock left under its minimum ("stock_minimo"
	// of the data file) is told in WRN
	String reservar(JSONObject t, List<JSONObject> nuevas, boolean comprobar, boolean avisarMinimo) throws Exception {
		String almacen = t.optString("d");
		Map<String, Double> pedido = new LinkedHashMap<>();
		for (JSONObject l : nuevas) {
			if ("S".equals(l.optString("I"))) continue;
			for (String a : articulos(l)) {
				if (stock().containsKey(a + "/" + almacen)) pedido.merge(a, l.optDouble("l", 0), Double::sum);
			}
		}
		DecimalFormat f = new DecimalFormat("0.##");
		for (Map.Entry<String, Double> e : pedido.entrySet()) {
			double queda = stock().get(e.getKey() + "/" + almacen);
			if (comprobar && e.getValue() > queda) return "No hay disponibilidad de " + articulo(e.getKey()).getString("nombre") + " (quedan " + f.format(queda) + ")";
		}
		JSONObject minimos = s.datos.optJSONObject("stock_minimo");
		String aviso = "";
		for (Map.Entry<String, Double> e : pedido.entrySet()) {
			double queda = stock().merge(e.getKey() + "/" + almacen, -e.getValue(), Double::sum);
			if (avisarMinimo && minimos != null && queda < minimos.optDouble(e.getKey(), 0))
				aviso += (aviso.isEmpty() ? "" : "\r\n") + "Stock mínimo de " + articulo(e.getKey()).getString("nombre") + ": quedan " + f.format(queda);
		}
		if (!aviso.isEmpty()) t.put("WRN", aviso);
		return null;
	}

	// Renumbers the lines, ties each extra to its line (as TTicket.pack) and each menu dish to its menu line, and
	// computes line and ticket amounts as TTicket.calcular: menu dishes and extras are not totalled; "p" of the
	// ticket is the customer's discount
	JSONObject calcular(JSONObject t) throws Exception {
		JSONArray d = lineas(t);
		boolean ivaIncluido = false;
		for (JSONObject a : s.filas("ajustes")) {
			if ("S".equals(a.optString("iva_incluido"))) ivaIncluido = true;
		}
		double base = 0, iva = 0, rec = 0;
		int cab = 0, menu = 0;
		boolean enviado = false;
		for (int i = 0; i < d.length(); i++) {
			JSONObject l = d.getJSONObject(i).put("b", i);
			if ("S".equals(l.optString("I"))) l.put("S", cab);
			else {
				if ("S".equals(l.optString("K"))) l.put("S", menu);
				else menu = i;
				cab = i;
			}
			if ("S".equals(l.optString("u"))) enviado = true;
			if ("S".equals(l.optString("I")) || "S".equals(l.optString("K"))) continue;
			double cantidad = l.optDouble("l", 0), precio = l.optDouble("m", 0), dto = l.optDouble("q", 0);
			double neto = ivaIncluido ? precio / (1 + l.optDouble("o", 0) / 100) : precio;
			double b = cantidad * neto * (1 - dto / 100);
			poner(l, "r", r2(cantidad * precio * dto / 100));
			poner(l, "n", r2(b));
			poner(l, "p", r2(b * l.optDouble("o", 0) / 100));
			poner(l, "t", r2(b * l.optDouble("s", 0) / 100));
			base += b;
			iva += b * l.optDouble("o", 0) / 100;
			rec += b * l.optDouble("s", 0) / 100;
		}
		double dto = t.optDouble("p", 0) / 100;
		poner(t, "q", r2(base * dto));
		poner(t, "r", r2(base * (1 - dto)));
		poner(t, "n", r2(iva * (1 - dto)));
		poner(t, "o", r2(rec * (1 - dto)));
		poner(t, "s", r2((base + iva + rec) * (1 - dto)));
		return t.put("EC", enviado ? "1" : "-2");
	}

	// The lines not yet (fully) sent to the kitchen are marked sent ("u", with their units in "X"); a new order number "z"
	void comandar(JSONObject t) throws Exception {
		JSONArray d = lineas(t);
		boolean nueva = false;
		for (int i = 0; i < d.length(); i++) {
			JSONObject l = d.getJSONObject(i);
			if (!"S".equals(l.optString("u")) || l.optDouble("X", 0) != l.optDouble("l", 0)) {
				l.put("u", "S").put("X", l.optDouble("l", 0));
				nueva = true;
			}
		}
		if (nueva) t.put("z", ++comandas);
	}

	// Definitive series and number (a ticket number of the series) and the time the bill is printed
	JSONObject consolidar(JSONObject t) throws Exception {
		calcular(t);
		if (t.optInt("B") == 0) t.put("A", t.optInt("c")).put("B", numero("T", t.optInt("c")));
		return t.put("HC", ahora());
	}

	// Next number of a document type in a series: invoices follow factura_siguiente of the series, tickets start at 1
	int numero(String tipo, int serie) throws Exception {
		JSONObject se = s.buscar("series", "serie_", serie);
		int n = contadores.getOrDefault(tipo + serie, tipo.equals("F") && se != null ? se.getInt("factura_siguiente") : 1);
		contadores.put(tipo + serie, n + 1);
		return n;
	}

	// A ticket not parked by its sender whose GUID ("ID") is already parked: the same operation sent again
	JSONObject duplicado(JSONObject t) {
		if (t.optInt("w") != 0) return null;
		for (JSONObject a : aparcados.values()) {
			if (a.optString("ID").equals(t.optString("ID"))) return a;
		}
		return null;
	}

	// Parks t (numbers a = w, series x, till y, "v" S; the lock is released), or, without aparcar, refreshes the parked
	// copy of a ticket a device has recovered
	void guardar(JSONObject t, boolean aparcar) throws Exception {
		int w = t.optInt("w");
		if (w == 0 && aparcar) {
			JSONObject d = duplicado(t);
			w = d != null ? d.getInt("w") : siguienteAparcado++;
		} else if (w == 0 || !aparcar && !aparcados.containsKey(w)) {
			return;
		}
		t.put("a", w).put("w", w).put("x", t.optInt("c")).put("y", t.optInt("b")).put("v", "S");
		t.remove("u");
		JSONObject c = copia(t);
		c.remove("WRN");
		c.remove("M");
		aparcados.put(w, c);
		if (aparcar) bloqueos.remove(w);
		avisar();
	}

	void estadoCocina(JSONObject t, JSONArray res) throws Exception {
		JSONArray d = lineas(t);
		for (int i = 0; i < d.length(); i++) {
			JSONObject l = d.getJSONObject(i);
			if (!"S".equals(l.optString("u"))) continue;
			JSONObject v = s.buscar("vendedores", "vendedor_", l.optString("j"));
			// The kitchen monitor that the article goes to: its family's
			JSONObject sub = s.buscar("subfamilias", "subfamilia_", articulo(articulos(l)[0]).optString("subfamilia_"));
			JSONObject f = s.buscar("familias", "familia_", sub.optString("familia_"));
			res.put(new JSONObject().put("d", l.optInt("b")).put("c", l.optString("c")).put("e", "1").put("f", "N").put("x", sn(l, "I")).put("p", sn(l, "K"))
					.put("a", sn(l, "A")).put("v", l.optString("j")).put("n", v == null ? "" : v.getString("nombre")).put("u", l.optDouble("X", l.optDouble("l", 0)))
					.put("o", "S".equals(l.optString("w")) ? l.optInt("v") : 0).put("l", l.optInt("v")).put("m", l.optString("i")).put("i", "")
					.put("cmon", f.optString("monitor_")).put("dmon", f.optString("monitor")));
		}
	}

	static String sn(JSONObject l, String clave) {
		return "S".equals(l.optString(clave)) ? "S" : "N";
	}

	// BM_TICKETS_CHANGE to the app's UDPListenerService
	void avisar() {
		byte[] m = "BM_TICKETS_CHANGE".getBytes(StandardCharsets.US_ASCII);
		try (DatagramSocket udp = new DatagramSocket()) {
			udp.send(new DatagramPacket(m, m.length, InetAddress.getLoopbackAddress(), Integer.getInteger("orderlan.udp.port", 18083)));
		} catch (Exception e) {
			System.out.println("UDP: " + e.getMessage());
		}
	}

	static JSONArray lineas(JSONObject t) throws Exception {
		JSONArray d = t.optJSONArray("D");
		if (d == null) t.put("D", d = new JSONArray());
		return d;
	}

	// A value as the app writes it: a zero is left out
	static void poner(JSONObject o, String clave, double v) throws Exception {
		if (v == 0) o.remove(clave);
		else o.put(clave, v);
	}

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String ahora() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}

	static JSONObject copia(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}
}
