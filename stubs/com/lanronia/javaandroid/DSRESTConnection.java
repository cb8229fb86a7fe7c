// Stand-in for the DataSnap REST client's DSRESTConnection: runs a DSRESTCommand over HTTP
// (java.net.HttpURLConnection) against HOST:PORT, with this wire format (shared with the server stand-in):
//
// - Base URL: http://HOST:PORT/datasnap/rest/TOrderLanServerMethods/   (the command text is "TOrderLanServerMethods.Method")
// - GET (DSHTTPRequestType.GET): URL .../TOrderLanServerMethods/Method/v1/v2/... : every in and in/out parameter value,
//   in metadata order, as a path segment, URL-encoded with UTF-8 (space as %20). An empty string is an empty segment.
//   Int as decimal, Boolean true/false, Double with '.', TDateTime "yyyy-MM-dd HH:mm:ss.SSS".
// - POST (DSHTTPRequestType.POST): URL .../TOrderLanServerMethods/%22Method%22/  (quoted name), header
//   Content-Type: text/plain;charset=UTF-8, body = {"_parameters":[v1, v2, ...]} holding every in and in/out value in
//   metadata order: String/AnsiString -> JSON string, Integer/Double -> JSON number, Boolean -> true/false,
//   TJSONObject/TJSONArray -> the JSON embedded as is (not as a string), TDateTime -> "yyyy-MM-dd HH:mm:ss.SSS",
//   null -> null. The server accepts the method name with or without the quotes.
// - Success: HTTP 200, Content-Type application/json, body {"result":[o1, o2, ...]}: the values of the in/out
//   (direction 3) and out (2) parameters first, in metadata order, then the return value (direction 4) last.
//   A method with no outputs answers {"result":[]}.
// - Stream results (TStream; getImagen, getImagenSalon, getImagenLocalizador): HTTP 200,
//   Content-Type application/octet-stream, body = the raw bytes; this only happens when the return value is the only
//   output. An empty body is an empty stream.
// - Errors: HTTP 500 (any non-2xx), body {"error":"<message>"}; the client throws DBXException(message). A transport
//   failure becomes DBXException with texts such as "Connection to http://HOST:PORT refused" or
//   "Connect to HOST:PORT timed out" (the app classifies errors by those words: "refused", "timed out").
// - Client timeouts: connect 10 s, read 40 s. No sessions at the HTTP level; the app's own session is the
//   JSONLogin object that the app sends as a parameter (the server stand-in answers "invalid session id" in the error
//   text for a session it no longer knows).
package com.lanronia.javaandroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DSRESTConnection {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private String host;
	private int port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public DSRESTCommand CreateCommand() {
		return new DSRESTCommand();
	}

	public void execute(DSRESTCommand command) throws DBXException {
		String[] text = command.text.split("\\.");
		String url = "http://" + host + ":" + port + "/datasnap/rest/" + text[0] + "/";
		JSONArray inputs = new JSONArray();
		List<DSRESTParameter> outputs = new ArrayList<>();
		DSRESTParameter returnParameter = null;
		for (DSRESTParameter parameter : command.parameters) {
			int direction = parameter.metaData.direction;
			if (direction == 1 || direction == 3)
				inputs.put(toJSON(parameter.getValue().value));
			if (direction == 2 || direction == 3)
				outputs.add(parameter);
			if (direction == 4)
				returnParameter = parameter;
		}
		if (returnParameter != null)
			outputs.add(returnParameter);

		byte[] body = null;
		if (command.requestType == DSHTTPRequestType.GET) {
			StringBuilder path = new StringBuilder(encode(text[1])).append("/");
			for (int i = 0; i < inputs.length(); i++) {
				Object value = inputs.opt(i);
				path.append(value == JSONObject.NULL ? "" : encode(value.toString())).append("/");
			}
			url += path;
		} else {
			url += "%22" + encode(text[1]) + "%22/";
			try {
				body = new JSONObject().put("_parameters", inputs).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				throw new DBXException(e.getMessage());
			}
		}

		int code;
		String contentType;
		byte[] answer;
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setConnectTimeout(10000);
			http.setReadTimeout(40000);
			http.setRequestMethod(command.requestType.name());
			if (body != null) {
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
				OutputStream out = http.getOutputStream();
				out.write(body);
				out.close();
			}
			code = http.getResponseCode();
			contentType = http.getContentType();
			InputStream in = code >= 200 && code < 300 ? http.getInputStream() : http.getErrorStream();
			answer = in == null ? new byte[0] : readAll(in);
			http.disconnect();
		} catch (ConnectException e) {
			throw new DBXException("Connection to http://" + host + ":" + port + " refused");
		} catch (SocketTimeoutException e) {
			throw new DBXException(String.valueOf(e.getMessage()).toLowerCase().startsWith("connect") ? "Connect to " + host + ":" + port + " timed out" : "Read timed out");
		} catch (IOException e) {
			throw new DBXException(e.getMessage() == null ? e.toString() : e.getMessage());
		}

		String answerText = new String(answer, StandardCharsets.UTF_8);
		if (code < 200 || code >= 300) {
			try {
				throw new DBXException(new JSONObject(answerText).getString("error"));
			} catch (JSONException e) {
				throw new DBXException("HTTP " + code + " " + answerText);
			}
		}
		if (contentType != null && contentType.startsWith("application/octet-stream")) {
			returnParameter.getValue().value = new TStream(answer);
			return;
		}
		try {
			JSONArray result = new JSONObject(answerText).getJSONArray("result");
			for (int i = 0; i < outputs.size(); i++)
				outputs.get(i).getValue().value = fromJSON(result, i, outputs.get(i).metaData.typeName);
		} catch (JSONException | ParseException e) {
			throw new DBXException(e.getMessage());
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; )
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	private static Object toJSON(Object value) {
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof TJSONValue)
			return ((TJSONValue) value).asJSON();
		if (value instanceof Date)
			return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		return value;
	}

	private static Object fromJSON(JSONArray result, int index, String typeName) throws JSONException, ParseException {
		if (result.isNull(index))
			return null;
		switch (typeName) {
			case "Boolean":
				return result.getBoolean(index);
			case "Integer":
				return result.getInt(index);
			case "Double":
				return result.getDouble(index);
			case "TDateTime":
				return new SimpleDateFormat(DATE_FORMAT).parse(result.getString(index));
			case "TJSONObject":
				return new TJSONObject(result.getJSONObject(index));
			case "TJSONArray":
				return new TJSONArray(result.getJSONArray(index));
			default:
				return result.getString(index);
		}
	}
}
