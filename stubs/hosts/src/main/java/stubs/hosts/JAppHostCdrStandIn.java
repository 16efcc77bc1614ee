// Stand-in for the AppHost CDR service (/cdr/api/v1/...) and the AppHost redirect service
// (/redirect/api/v1/module). The CDR side keeps every JSON body POSTed under /cdr/api/v1/ by its path
// and lists them back on a GET of the same path; cdr_asterisk keeps one CDR per linkedId and a GET filters
// on sync, a GET of cdr_pbx lists the CDRs of every PBX that match the query: ticketType equal to
// type, source or destination the same number as extension (leading zeros and prefixes aside: one
// ends with the other), answered (dateAnswer, else dateStart or dateTime) within 60 s of answer (ms).
// The redirect side says whether a module is installed. It prints one line for each request.
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JAppHostCdrStandIn {

	private static final String CDR_API = "/cdr/api/v1/";

	private final Set<String> installedModules;
	private final Map<String, List<Object>> received = new ConcurrentHashMap<>();
	private final HttpServer server;

	public JAppHostCdrStandIn(int port, Set<String> installedModules) throws IOException {
		this.installedModules = installedModules;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(CDR_API, this::cdr);
		server.createContext("/redirect/api/v1/module", this::module);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String modules = args.length > 1 ? args[1] : "guestcenter,cdr";
		JAppHostCdrStandIn cdr = new JAppHostCdrStandIn(port, Set.copyOf(Arrays.asList(modules.split(","))));
		cdr.start();
		System.out.println("AppHost CDR/redirect stand-in on port " + cdr.getPort() + ", modules installed: " + modules);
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

	/** Bodies received on a path below /cdr/api/v1/, e.g. "cdr_pbx/ISION" or "extensions". */
	public List<Object> getReceived(String path) {
		return received.getOrDefault(path, List.of());
	}

	private void cdr(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CDR_API.length());
		System.out.println("<- " + ex.getRequestMethod() + " " + ex.getRequestURI());
		switch (ex.getRequestMethod()) {
		case "POST":
			Object body = JHttpJson.read(ex);
			if (body == null) {
				JHttpJson.send(ex, 400, Map.of("errors", List.of("empty body")));
				return;
			}
			List<Object> list = received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
			if (path.equals("cdr_asterisk"))
				list.removeIf(o -> field(o, "linkedId") != null && field(o, "linkedId").equals(field(body, "linkedId")));
			list.add(body);
			JHttpJson.send(ex, 200, Map.of("data", "OK"));
			break;
		case "GET":
			Map<String, String> q = JHttpJson.query(ex.getRequestURI());
			List<Object> found = new ArrayList<>();
			received.forEach((p, stored) -> {
				if (p.equals(path) || (path.equals("cdr_pbx") && p.startsWith("cdr_pbx/")))
					found.addAll(stored);
			});
			found.removeIf(o -> q.containsKey("sync") && !q.get("sync").equals(field(o, "sync")));
			if (path.equals("cdr_pbx"))
				found.removeIf(o -> q.containsKey("type") && !q.get("type").equals(field(o, "ticketType"))
						|| q.containsKey("extension") && !sameNumber(q.get("extension"), field(o, "source"))
								&& !sameNumber(q.get("extension"), field(o, "destination"))
						|| q.containsKey("answer") && (answered(o) == null || Math.abs(answered(o) - Long.parseLong(q.get("answer"))) > 60000));
			JHttpJson.send(ex, 200, Map.of("data", found));
			break;
		default:
			JHttpJson.send(ex, 405, null);
		}
	}

	private static boolean sameNumber(String a, String b) {
		a = a.replaceFirst("^0+", "");
		b = b == null ? "" : b.replaceFirst("^0+", "");
		return !a.isEmpty() && !b.isEmpty() && (a.endsWith(b) || b.endsWith(a));
	}

	/** When a PBX CDR was answered, in ms; null when it carries no date. */
	private static Long answered(Object body) {
		for (String name : new String[] { "dateAnswer", "dateStart" }) {
			try {
				if (field(body, name) != null)
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(field(body, name)).getTime();
			} catch (ParseException ex) {
				// try the next date
			}
		}
		return field(body, "dateTime") == null ? null : Long.valueOf(field(body, "dateTime"));
	}

	private static String field(Object body, String name) {
		Object value = body instanceof Map ? ((Map<?, ?>) body).get(name) : null;
		return value == null ? null : value.toString();
	}

	private void module(HttpExchange ex) throws IOException {
		System.out.println("<- GET " + ex.getRequestURI());
		String module = JHttpJson.query(ex.getRequestURI()).get("module");
		if (module == null) {
			JHttpJson.send(ex, 400, null);
			return;
		}
		Map<String, Object> status = new LinkedHashMap<>();
		status.put("name", module);
		status.put("isInstalled", installedModules.contains(module));
		status.put("status", installedModules.contains(module) ? "INSTALLED" : "NOT_INSTALLED");
		JHttpJson.send(ex, 200, status);
	}
}
