// Stand-in for the Flux PBX REST API: lists its extensions in pages (/cti/api/v1/extensions), keeps
// the room settings of each extension (/cti/api/v1/room-extension PUT sets, DELETE clears) and hands
// out its call sessions after a given last ticket id (/cdr/api/v1/cdrs/sessions/lastId/{id}). New
// sessions come from addSession (tests) or POST /cdr/api/v1/cdrs/sessions (a session as JSON).
// It prints one line for each request received, with its body.
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * All state lives in memory for one run. Extensions are fixed at construction and listed sorted,
 * 50 per page, with page pag counted from 0. Room settings are accepted only for listed extensions
 * and stored as the whole PUT body. Each ticket gets the current time and fixed values: status
 * ANSWERED, trunk trunk1, an empty accountCode and serial FLX0001. Ticket ids count up from 1
 * across all sessions. A lastId query returns at most 50 sessions whose highest ticket id is above
 * lastId; lastIdOfLastSession is the highest id returned, or lastId itself when none is.
 */
public class JFluxPbxStandIn {

	private static final int PAGE_SIZE = 50;

	private final List<String> extensions;
	private final Map<String, Map<String, Object>> roomExtensions = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> sessions = new CopyOnWriteArrayList<>();
	private final AtomicLong ticketId = new AtomicLong();
	private final HttpServer server;

	public JFluxPbxStandIn(int port, List<String> extensions) throws IOException {
		this.extensions = extensions;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/cti/api/v1/extensions", this::extensions);
		server.createContext("/cti/api/v1/room-extension", this::roomExtension);
		server.createContext("/cdr/api/v1/cdrs/sessions", this::sessions);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		JFluxPbxStandIn flux = new JFluxPbxStandIn(port, Arrays.asList((args.length > 1 ? args[1] : "201,202,203").split(",")));
		flux.start();
		System.out.println("Flux PBX stand-in on port " + flux.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Room settings last PUT for each extension; a DELETE removes the entry. */
	public Map<String, Map<String, Object>> getRoomExtensions() {
		return roomExtensions;
	}

	/**
	 * Adds a finished call session with one ticket per {source, destination, type, seconds}; ticket
	 * ids go on from the last one.
	 */
	public void addSession(String linkedId, String[]... tickets) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] t : tickets) {
			list.add(ticket(linkedId, t[0], t[1], t[2], Integer.parseInt(t[3])));
		}
		Map<String, Object> session = new LinkedHashMap<>();
		session.put("linkedId", linkedId);
		session.put("tickets", list);
		sessions.add(session);
	}

	private Map<String, Object> ticket(String linkedId, String source, String destination, String type, int duration) {
		long now = System.currentTimeMillis();
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("id", ticketId.incrementAndGet());
		t.put("linkedId", linkedId);
		t.put("date", now);
		t.put("dateFormatted", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(now)));
		t.put("source", source);
		t.put("destination", destination);
		t.put("type", type);
		t.put("status", "ANSWERED");
		t.put("duration", duration);
		t.put("trunk", "trunk1");
		t.put("accountCode", "");
		t.put("serial", "FLX0001");
		return t;
	}

	private void extensions(HttpExchange ex) throws IOException {
		System.out.println("<- GET " + ex.getRequestURI());
		int page = Integer.parseInt(JHttpJson.query(ex.getRequestURI()).getOrDefault("pag", "0"));
		List<Map<String, String>> content = extensions.stream().sorted().skip((long) page * PAGE_SIZE).limit(PAGE_SIZE)
				.map(e -> Map.of("extension", e)).collect(Collectors.toList());
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("content", content);
		data.put("totalPages", (extensions.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		JHttpJson.send(ex, 200, Map.of("data", data));
	}

	@SuppressWarnings("unchecked")
	private void roomExtension(HttpExchange ex) throws IOException {
		Object body = JHttpJson.read(ex);
		System.out.println("<- " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
		if (!(body instanceof Map) || !extensions.contains(((Map<String, Object>) body).get("extension"))) {
			JHttpJson.send(ex, 404, Map.of("errors", List.of("extension not found")));
			return;
		}
		Map<String, Object> room = (Map<String, Object>) body;
		String ext = (String) room.get("extension");
		switch (ex.getRequestMethod()) {
		case "PUT":
			roomExtensions.put(ext, room);
			break;
		case "DELETE":
			roomExtensions.remove(ext);
			break;
		default:
			JHttpJson.send(ex, 405, null);
			return;
		}
		JHttpJson.send(ex, 200, Map.of("data", Map.of("content", List.of(room), "totalPages", 1)));
	}

	@SuppressWarnings("unchecked")
	private void sessions(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, Object> s = (Map<String, Object>) JHttpJson.read(ex);
			System.out.println("<- POST " + path + " " + s);
			List<Map<String, Object>> tickets = (List<Map<String, Object>>) s.get("tickets");
			addSession((String) s.get("linkedId"), tickets.stream().map(t -> new String[] { (String) t.get("source"),
					(String) t.get("destination"), (String) t.get("type"), String.valueOf(t.get("duration")) })
					.toArray(String[][]::new));
			JHttpJson.send(ex, 200, null);
			return;
		}
		System.out.println("<- GET " + path);
		if (!path.startsWith("/cdr/api/v1/cdrs/sessions/lastId/")) {
			JHttpJson.send(ex, 404, null);
			return;
		}
		long lastId = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
		List<Map<String, Object>> after = new ArrayList<>();
		long last = lastId;
		for (Map<String, Object> s : sessions) {
			List<Map<String, Object>> tickets = (List<Map<String, Object>>) s.get("tickets");
			long max = tickets.stream().mapToLong(t -> (Long) t.get("id")).max().orElse(0);
			if (max > lastId && after.size() < PAGE_SIZE) {
				after.add(s);
				last = Math.max(last, max);
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("content", after);
		data.put("lastIdOfLastSession", last);
		JHttpJson.send(ex, 200, Map.of("data", data));
	}
}
