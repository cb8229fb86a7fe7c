// Stand-in for the licence server that com.galriren.lanupdates.LanUpdates talks to (HTTP, JSON, on
// 127.0.0.1:8084 by default). It registers no device, confirms or refreshes no fingerprint and offers
// no update: whatever it is asked, it answers with a refusal {"error":"..."} (HTTP 403).
package licencias;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ServidorLicencias {
	public static final String RECHAZO = "Dispositivo no registrado: el servidor de licencias rechaza la petición";

	public static void main(String[] args) throws IOException {
		HttpServer servidor = start(args.length > 0 ? Integer.parseInt(args[0]) : 8084);
		System.out.println("Servidor de licencias en http://127.0.0.1:" + servidor.getAddress().getPort() + "/");
	}

	// Port 0 takes a free port; the server returned tells which.
	public static HttpServer start(int puerto) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", ServidorLicencias::rechazar);
		servidor.start();
		return servidor;
	}

	private static void rechazar(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		byte[] cuerpo = ("{\"error\":\"" + RECHAZO + "\"}").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(403, cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}
}
