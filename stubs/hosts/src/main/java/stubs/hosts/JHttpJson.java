// Helper of the HTTP stand-ins (Flux PBX, AppHost CDR/redirect): reads and writes JSON bodies over the
// JDK HTTP server.
package stubs.hosts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * An empty request body reads as null, a null reply goes out with no body, and a repeated query
 * key keeps its last value.
 */
class JHttpJson {

	static final ObjectMapper MAPPER = new ObjectMapper();

	static Object read(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		return body.length == 0 ? null : MAPPER.readValue(body, Object.class);
	}

	static void send(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	static Map<String, String> query(URI uri) {
		Map<String, String> q = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String kv : uri.getRawQuery().split("&")) {
				String[] p = kv.split("=", 2);
				q.put(java.net.URLDecoder.decode(p[0], java.nio.charset.StandardCharsets.UTF_8),
						p.length > 1 ? java.net.URLDecoder.decode(p[1], java.nio.charset.StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}
}
