// Stand-in for the company's sync server, used by tests and tries on this machine: it speaks the sync protocol (POST /rav) from the data file stubs/syncserver/syncdata.json and keeps what the clients upload; it also answers the contacts' scouting requests (GET /scouting/) from the same file.
package syncserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the four sync requests of the app's sync library (form field action = user.rav.TYPE,
 * field data = the request JSON):
 * 1000 agenda (login check, upload and download schemas, number of download pages),
 * 1001 upload of one entity (the rows are kept, see {@link #uploads(String, String)}),
 * 1002 download page N (first a delete of each table, then its rows),
 * 1003 report (plain text, which becomes the message shown at the end of the sync).
 * GET /update.apk serves a placeholder file for the users flagged "update".
 * GET /images.zip serves the item pictures (the folder images beside the data file) as a zip.
 * Addresses of this server in the data (http://127.0.0.1:8765/) go out as the address it was
 * reached at.
 * GET /scouting/?location=LAT,LON&user=U&name=N&keyword=K lists the scouting places within SCOUTING_KM of the location
 * whose name holds N and whose category or name holds one of the keyword's terms (joined by " OR "; blank or %% for any);
 * GET /scouting/ID?msource=S answers one place's details.
 * It listens on 127.0.0.1 only.
 */
public class SyncServer {

	private static final String NO_OP_SQL = "DELETE FROM logsync WHERE 0";
	private static final String FIELD_SEPARATOR = "\u001f";
	private static final int MAX_BODY_BYTES = 32 * 1024 * 1024;
	/** The help page that the app's HELPURL option points at. */
	private static final byte[] HELP_PAGE = ("<html><head><meta charset=\"utf-8\"><title>Guida</title></head><body>"
			+ "<h1>Guida di Paddy Order</h1>"
			+ "<p><b>Giornata</b>: avvia la giornata dal menu, sincronizza, a fine giro chiudi la giornata.</p>"
			+ "<p><b>Clienti</b>: scegli il cliente e la destinazione, scrivi il documento, vedi il riepilogo e stampa.</p>"
			+ "<p><b>Incassi</b>: dal cliente apri Incassi, scegli per ogni scadenza contanti o assegno e l'importo; "
			+ "Paga tutto distribuisce un importo sulle scadenze aperte.</p>"
			+ "</body></html>").getBytes(StandardCharsets.UTF_8);
	private static final byte[] UPDATE_APK = "Pacchetto di aggiornamento segnaposto.\n".getBytes(StandardCharsets.UTF_8);
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final double SCOUTING_KM = 25.0;

	/** A user of the data file. flag: "" normal, "busy", "logout" or "update". */
	static class User {
		String userCode;
		String password;
		String domain;
		String name;
		String surname;
		String mail;
		String phone;
		String role;
		String flag;
	}

	/** An upload entity: the client sends the rows of table whose syncstate is 0. */
	static class UploadEntity {
		String entCode;
		String table;
		List<String> columns;
		transient String selectSql;
		transient String updateSql;
	}

	/** A download entity: the client deletes the table (or runs clear), then inserts rows. */
	static class DownloadEntity {
		String entCode;
		String table;
		String clear;
		List<String> key;
		List<String> columns;
		List<List<String>> rows;
		transient String insertSql;
		transient String updateSql;
		transient String deleteSql;
	}

	static class Data {
		int entitiesPerPage;
		List<User> users;
		List<UploadEntity> upload;
		List<DownloadEntity> download;
		List<Map<String, String>> scouting;
	}

	private final HttpServer server;
	private final Data data;
	private final int pageCount;
	// The item pictures served as images.zip.
	private Path imagesDir;
	// Uploaded rows by user (userCode@domain), then by entCode.
	private final Map<String, Map<String, List<String>>> uploadsByUser = new LinkedHashMap<String, Map<String, List<String>>>();

	private SyncServer(HttpServer server, Data data) {
		this.server = server;
		this.data = data;
		this.pageCount = (data.download.size() + data.entitiesPerPage - 1) / data.entitiesPerPage;
	}

	/**
	 * Starts the server on 127.0.0.1. port 0 picks a free port.
	 */
	public static SyncServer start(int port, String dataFile) throws IOException {
		Data data = loadData(dataFile);
		HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final SyncServer syncServer = new SyncServer(httpServer, data);
		syncServer.imagesDir = Paths.get(dataFile).resolveSibling("images");
		httpServer.createContext("/", exchange -> syncServer.handle(exchange));
		httpServer.start();
		return syncServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address a client stores as setting rava_ip. */
	public String getRavUrl() {
		return "http://127.0.0.1:" + getPort() + "/rav";
	}

	public void stop() {
		server.stop(0);
	}

	/** What one user uploaded, by entCode. */
	public synchronized Map<String, List<String>> uploads(String userCode, String domain) {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> byEntity = uploadsByUser.get(userKey(userCode, domain));
		if (byEntity != null) {
			for (Map.Entry<String, List<String>> entry : byEntity.entrySet()) {
				result.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
			}
		}
		return result;
	}

	public static void main(String[] args) throws IOException {
		String port = args.length > 0 ? args[0] : System.getProperty("syncserver.port", "8765");
		String dataFile = args.length > 1 ? args[1] : System.getProperty("syncserver.data", "stubs/syncserver/syncdata.json");
		SyncServer syncServer = start(Integer.parseInt(port), dataFile);
		System.out.println("Server di sincronizzazione in ascolto su " + syncServer.getRavUrl());
	}

	// ---- data file ----

	private static Data loadData(String dataFile) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
		Data data = GSON.fromJson(text, Data.class);
		if (data == null || data.users == null || data.download == null) {
			throw new IOException(dataFile + ": users and download are required");
		}
		if (data.upload == null) {
			data.upload = new ArrayList<UploadEntity>();
		}
		if (data.scouting == null) {
			data.scouting = new ArrayList<Map<String, String>>();
		}
		if (data.entitiesPerPage < 1) {
			data.entitiesPerPage = 1;
		}
		for (UploadEntity entity : data.upload) {
			checkNames(dataFile, entity.entCode, entity.table, entity.columns);
			StringBuilder row = new StringBuilder();
			for (String column : entity.columns) {
				if (row.length() > 0) {
					row.append(" || char(31) || ");
				}
				row.append("ifnull(").append(column).append(", '')");
			}
			entity.selectSql = "SELECT hex(" + row + ") FROM " + entity.table + " WHERE syncstate = 0";
			entity.updateSql = "UPDATE " + entity.table + " SET syncstate = ? WHERE syncstate = ?";
		}
		for (DownloadEntity entity : data.download) {
			checkNames(dataFile, entity.entCode, entity.table, entity.columns);
			if (entity.key == null || entity.key.isEmpty() || !entity.columns.containsAll(entity.key)
					|| entity.key.size() >= entity.columns.size()) {
				throw new IOException(dataFile + ": " + entity.entCode + " needs a key of some of its columns, not all");
			}
			if (entity.rows == null) {
				entity.rows = new ArrayList<List<String>>();
			}
			for (List<String> row : entity.rows) {
				if (row.size() != entity.columns.size()) {
					throw new IOException(dataFile + ": " + entity.entCode + " row " + row + " has " + row.size()
							+ " values for " + entity.columns.size() + " columns");
				}
			}
			if (entity.clear == null) {
				entity.clear = "DELETE FROM " + entity.table;
			}
			StringBuilder marks = new StringBuilder();
			StringBuilder sets = new StringBuilder();
			for (String column : entity.columns) {
				marks.append(marks.length() > 0 ? ", ?" : "?");
				if (!entity.key.contains(column)) {
					sets.append(sets.length() > 0 ? ", " : "").append(column).append(" = ?");
				}
			}
			StringBuilder where = new StringBuilder();
			for (String column : entity.key) {
				where.append(where.length() > 0 ? " AND " : "").append(column).append(" = ?");
			}
			entity.insertSql = "INSERT OR REPLACE INTO " + entity.table + " (" + String.join(", ", entity.columns)
					+ ") VALUES (" + marks + ")";
			entity.updateSql = "UPDATE " + entity.table + " SET " + sets + " WHERE " + where;
			entity.deleteSql = "DELETE FROM " + entity.table + " WHERE " + where;
		}
		return data;
	}

	private static void checkNames(String dataFile, String entCode, String table, List<String> columns) throws IOException {
		if (entCode == null || entCode.isEmpty() || table == null || !IDENTIFIER.matcher(table).matches()
				|| columns == null || columns.isEmpty()) {
			throw new IOException(dataFile + ": entity " + entCode + " needs entCode, table and columns");
		}
		for (String column : columns) {
			if (column == null || !IDENTIFIER.matcher(column).matches()) {
				throw new IOException(dataFile + ": entity " + entCode + " has a bad column name " + column);
			}
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/rav") && exchange.getRequestMethod().equalsIgnoreCase("POST")) {
				send(exchange, 200, "text/plain; charset=UTF-8", answer(exchange).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/help.html") && exchange.getRequestMethod().equalsIgnoreCase("GET")) {
				send(exchange, 200, "text/html; charset=UTF-8", HELP_PAGE);
			} else if (path.equals("/update.apk") && exchange.getRequestMethod().equalsIgnoreCase("GET")) {
				send(exchange, 200, "application/vnd.android.package-archive", UPDATE_APK);
			} else if (path.equals("/images.zip") && exchange.getRequestMethod().equalsIgnoreCase("GET")) {
				send(exchange, 200, "application/zip", imagesZip());
			} else if (path.startsWith("/scouting/") && exchange.getRequestMethod().equalsIgnoreCase("GET")) {
				String query = exchange.getRequestURI().getRawQuery();
				send(exchange, 200, "application/json; charset=UTF-8", scouting(path.substring("/scouting/".length()),
						parseForm(query == null ? "" : query)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain; charset=UTF-8", "Risorsa non trovata.".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host;
	}

	private byte[] imagesZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes);
				Stream<Path> files = Files.list(imagesDir).sorted()) {
			for (Path file : (Iterable<Path>) files::iterator) {
				zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readNBytes(MAX_BODY_BYTES), StandardCharsets.UTF_8);
		Map<String, String> form = parseForm(body);
		String action = form.get("action");
		JsonObject request;
		try {
			request = JsonParser.parseString(form.containsKey("data") ? form.get("data") : "").getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			request = null;
		}
		if (action == null || request == null) {
			return error("E00", "Richiesta non valida.", "", 10);
		}
		try {
			System.out.println("[syncserver] " + action + " " + string(request, "userCode"));
			switch (action) {
				case "user.rav.1000":
					return agenda(exchange, request);
				case "user.rav.1001":
					return upload(request);
				case "user.rav.1002":
					return downloadPage(request).replace("http://127.0.0.1:8765/", "http://" + host(exchange) + "/");
				case "user.rav.1003":
					return report(request);
				default:
					return error("E00", "Operazione sconosciuta: " + action, "", 10);
			}
		} catch (RuntimeException e) {
			// A field of the wrong kind, e.g. an object where a text is expected.
			return error("E00", "Richiesta non valida.", "", 10);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	// ---- the four requests ----

	private String agenda(HttpExchange exchange, JsonObject request) {
		String userCode = string(request, "userCode");
		String domain = string(request, "domain");
		User user = findUser(userCode, domain);
		if (user == null) {
			return error("E01", "Utente non riconosciuto.", "", 10);
		}
		if (!user.password.equals(string(request, "password"))) {
			return error("E02", "Password errata.", "", 10);
		}
		if ("busy".equals(user.flag)) {
			return error("BUSY", "Server occupato, riprovare tra qualche minuto.", "", 0);
		}
		Map<String, Object> agenda = new LinkedHashMap<String, Object>();
		agenda.put("toLogout", "logout".equals(user.flag));
		agenda.put("userCode", user.userCode);
		agenda.put("name", user.name);
		agenda.put("surname", user.surname);
		agenda.put("mail", user.mail);
		agenda.put("phone", user.phone);
		agenda.put("role", user.role);
		agenda.put("pass", user.password);
		agenda.put("ravDomain", domain);
		agenda.put("dateTime", now());
		List<Map<String, String>> serverInfo = new ArrayList<Map<String, String>>();
		for (UploadEntity entity : data.upload) {
			Map<String, String> info = new LinkedHashMap<String, String>();
			info.put("entCode", entity.entCode);
			info.put("entTable", entity.table);
			info.put("s", entity.selectSql);
			info.put("u", entity.updateSql);
			serverInfo.add(info);
		}
		agenda.put("aggServerInfo", serverInfo);
		List<Map<String, String>> clientInfo = new ArrayList<Map<String, String>>();
		for (DownloadEntity entity : data.download) {
			Map<String, String> info = new LinkedHashMap<String, String>();
			info.put("entCode", entity.entCode);
			info.put("entTable", entity.table);
			info.put("i", entity.insertSql);
			info.put("u", entity.updateSql);
			info.put("d", entity.deleteSql);
			clientInfo.add(info);
		}
		agenda.put("aggClientInfo", clientInfo);
		agenda.put("aggClientPages", pageCount);
		if ("update".equals(user.flag)) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) {
				host = "127.0.0.1:" + getPort();
			}
			agenda.put("toUpdate", "http://" + host + "/update.apk");
		}
		return GSON.toJson(agenda);
	}

	private String upload(JsonObject request) {
		String entCode = string(request, "entCode");
		String userCode = string(request, "userCode");
		String domain = string(request, "domain");
		if (findUser(userCode, domain) == null) {
			return error("E01", "Utente non riconosciuto.", entCode == null ? "" : entCode, 10);
		}
		if (entCode == null || entCode.isEmpty()) {
			return error("E04", "Entità mancante.", "", 10);
		}
		UploadEntity entity = null;
		for (UploadEntity candidate : data.upload) {
			if (candidate.entCode.equals(entCode)) {
				entity = candidate;
			}
		}
		String entData = string(request, "entData");
		List<String> rows = new ArrayList<String>();
		if (entData != null && !entData.isEmpty()) {
			for (String value : entData.split(",")) {
				rows.add(readRow(entity, value));
			}
		}
		synchronized (this) {
			Map<String, List<String>> byEntity = uploadsByUser.get(userKey(userCode, domain));
			if (byEntity == null) {
				byEntity = new LinkedHashMap<String, List<String>>();
				uploadsByUser.put(userKey(userCode, domain), byEntity);
			}
			if (!byEntity.containsKey(entCode)) {
				byEntity.put(entCode, new ArrayList<String>());
			}
			byEntity.get(entCode).addAll(rows);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entCode", entCode);
		answer.put("maxDateTime", now());
		answer.put("deleteOldData", NO_OP_SQL);
		answer.put("info", "Ricevuti " + rows.size() + " record.");
		return GSON.toJson(answer);
	}

	private String downloadPage(JsonObject request) {
		String userCode = string(request, "userCode");
		if (findUser(userCode, string(request, "domain")) == null) {
			return error("E01", "Utente non riconosciuto.", "", 10);
		}
		int page;
		try {
			page = request.has("page") ? request.get("page").getAsInt() : 0;
		} catch (RuntimeException e) {
			page = 0;
		}
		if (page < 1 || page > pageCount) {
			return error("E03", "Pagina " + page + " non disponibile.", "", 10);
		}
		List<Map<String, Object>> entities = new ArrayList<Map<String, Object>>();
		int first = (page - 1) * data.entitiesPerPage;
		int last = Math.min(first + data.entitiesPerPage, data.download.size());
		for (int i = first; i < last; i++) {
			DownloadEntity entity = data.download.get(i);
			List<Map<String, Object>> statements = new ArrayList<Map<String, Object>>();
			statements.add(statement(3, List.of(entity.clear)));
			for (List<String> row : entity.rows) {
				statements.add(statement(0, row));
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("entCode", entity.entCode);
			item.put("entData", statements);
			entities.add(item);
		}
		return GSON.toJson(entities);
	}

	private String report(JsonObject request) {
		boolean response = request.has("response") && request.get("response").getAsBoolean();
		String type = string(request, "type");
		if (!response) {
			System.out.println("[syncserver] esito negativo da " + string(request, "userCode") + ": " + string(request, "info"));
			return "Esito negativo registrato.";
		}
		if ("1".equals(type)) {
			return "Dati inviati correttamente. ";
		}
		return "Sincronizzazione completata.";
	}

	// ---- scouting ----

	private String scouting(String id, Map<String, String> params) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (!id.isEmpty()) {
			for (Map<String, String> place : data.scouting) {
				if (place.get("mId").equals(id) && place.get("mSource").equals(params.get("msource"))) {
					Map<String, String> detail = new LinkedHashMap<String, String>(place);
					detail.put("mState", "S");
					answer.put("success", true);
					answer.put("result", detail);
					return GSON.toJson(answer);
				}
			}
			return scoutingError("Contatto non trovato.");
		}
		boolean knownUser = false;
		for (User user : data.users) {
			knownUser |= user.userCode.equals(params.get("user"));
		}
		if (!knownUser) {
			return scoutingError("Utente non riconosciuto.");
		}
		String[] location = params.getOrDefault("location", "").split(",");
		double lat;
		double lon;
		try {
			lat = Double.parseDouble(location[0]);
			lon = Double.parseDouble(location[1]);
		} catch (RuntimeException e) {
			return scoutingError("Posizione non valida.");
		}
		String name = params.getOrDefault("name", "").toLowerCase();
		String keyword = params.getOrDefault("keyword", "").trim();
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> place : data.scouting) {
			String text = (place.get("mCategoria") + " " + place.get("mNome")).toLowerCase();
			boolean keywordMatch = keyword.isEmpty() || keyword.equals("%%");
			for (String term : keyword.split(" OR ")) {
				keywordMatch |= !term.trim().isEmpty() && text.contains(term.trim().toLowerCase());
			}
			if (keywordMatch && place.get("mNome").toLowerCase().contains(name) && distanceKm(lat, lon,
					Double.parseDouble(place.get("mLat")), Double.parseDouble(place.get("mLon"))) <= SCOUTING_KM) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				for (String key : new String[] {"mId", "mLat", "mLon", "mSource"}) {
					item.put(key, place.get(key));
				}
				result.add(item);
			}
		}
		answer.put("success", true);
		answer.put("message", "");
		answer.put("result", result);
		return GSON.toJson(answer);
	}

	private static String scoutingError(String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", false);
		answer.put("message", message);
		answer.put("result", new ArrayList<Object>());
		return GSON.toJson(answer);
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	// ---- helpers ----

	private static Map<String, Object> statement(int operation, List<String> values) {
		Map<String, Object> statement = new LinkedHashMap<String, Object>();
		statement.put("o", operation);
		statement.put("d", values);
		return statement;
	}

	/** errorCode must be the first key: the client looks for it in the first 12 characters. */
	private static String error(String errorCode, String info, String entCode, int type) {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("errorCode", errorCode);
		error.put("info", info);
		error.put("entCode", entCode);
		error.put("type", type);
		return GSON.toJson(error);
	}

	private User findUser(String userCode, String domain) {
		for (User user : data.users) {
			if (user.userCode.equals(userCode) && (user.domain == null || user.domain.equals(domain))) {
				return user;
			}
		}
		return null;
	}

	private static String userKey(String userCode, String domain) {
		return userCode + "@" + domain;
	}

	/** A value is the hex of the row's columns joined by char(31), as the select of the agenda makes it. */
	private static String readRow(UploadEntity entity, String value) {
		if (entity == null || value.length() % 2 != 0) {
			return value;
		}
		byte[] bytes = new byte[value.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(value.charAt(2 * i), 16);
			int low = Character.digit(value.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return value;
			}
			bytes[i] = (byte) (high * 16 + low);
		}
		String[] fields = new String(bytes, StandardCharsets.UTF_8).split(FIELD_SEPARATOR, -1);
		if (fields.length != entity.columns.size()) {
			return value;
		}
		JsonObject row = new JsonObject();
		for (int i = 0; i < fields.length; i++) {
			row.addProperty(entity.columns.get(i), fields[i]);
		}
		return GSON.toJson(row);
	}

	private static String string(JsonObject object, String name) {
		if (object == null || !object.has(name) || object.get(name).isJsonNull()) {
			return null;
		}
		return object.get(name).getAsString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
