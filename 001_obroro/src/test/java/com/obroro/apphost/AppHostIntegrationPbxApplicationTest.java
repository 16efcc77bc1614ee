/*
 * Starts the whole application on a random port with an in-memory H2 database and drives it over
 * HTTP with cookie-keeping clients. Each job is checked through what the local servers ISION, CDR
 * and FLUX record, polling with await or sendUntil because the work runs on other threads. The
 * Spring context, the database and the static servers are shared by all tests, so settings and
 * rows left by one test remain for the next. Each test therefore posts the settings it needs first
 * and clears or counts buffer rows before acting.
 */
package com.obroro.apphost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.fail;

import com.obroro.apphost.buffer.JGetBufferSentCDR;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.entity.EPropertyName;
import com.obroro.apphost.entity.JBufferCdr;
import com.obroro.apphost.entity.JProperty;
import com.obroro.apphost.repository.IBufferCdrRepository;
import com.obroro.apphost.service.EEventType;
import com.obroro.apphost.service.JIntegrationLogService;
import com.obroro.apphost.service.JIsionVersionService;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.config.JTaskSchedulerCdr;
import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JLogin;
import com.obroro.apphostwsclient.JPBXVmailWSClient;
import com.obroro.apphostwsclient.JPBXWSClient;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

import stubs.hosts.JAppHostCdrStandIn;
import stubs.hosts.JFluxPbxStandIn;
import stubs.hosts.JIsionPbxStandIn;

/**
 * The jobs of the integrator through the running application. The PBXs and the AppHost CDR and
 * redirect services are the stand-ins of stubs/hosts. The guest center (005) cannot share this
 * classpath, so APPHOST_HOST points at this application itself, where the test adds what the
 * front gives: a small STOMP broker at /guestcenter/apphostWS in place of 005's, and /cdr, /redirect
 * passed to the CDR/redirect stand-in.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.datasource.url=jdbc:h2:mem:integrador-pbx;DB_CLOSE_DELAY=-1", "pbx.logs.dir=target/test-logs" })
class AppHostIntegrationPbxApplicationTest {

	// Port 0 lets the server take a free port, read back through getPort(). The user and password
	// here must equal what switchToIsion posts, and extensions 201 and 202 are what the sync is
	// checked against.
	static final JIsionPbxStandIn ISION = new JIsionPbxStandIn(0, "srvap", "1234", "2.0.3", List.of("201", "202"));
	static final JAppHostCdrStandIn CDR;
	static final JFluxPbxStandIn FLUX;

	static {
		// Any startup failure becomes an IllegalStateException, so the class cannot initialise and
		// no test runs against half-started servers.
		try {
			ISION.start();
			CDR = new JAppHostCdrStandIn(0, Set.of("guestcenter"));
			CDR.start();
			FLUX = new JFluxPbxStandIn(0, List.of("301", "302"));
			FLUX.start();
			// Writes a two-account user file. The ROLE_ADMIN account is expected to reach /status,
			// and the ROLE_NO_ACCESS account to be sent back to /login?error.
			Path users = Files.createTempFile("auth-users", ".properties");
			Files.writeString(users, "user.1.email=recepcao@hotel.example\nuser.1.password=senha\nuser.1.roles=ROLE_ADMIN\n"
					+ "user.2.email=bloqueado@hotel.example\nuser.2.password=senha\nuser.2.roles=ROLE_NO_ACCESS\n");
			System.setProperty("apphost.auth.users", users.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// Adds to the app the STOMP endpoint and the simple broker on /events-pbx that its own
	// guest-center client connects to, so events published through SimpMessagingTemplate reach
	// that client.
	@TestConfiguration
	@EnableWebSocketMessageBroker
	static class JFrontConfig implements WebSocketMessageBrokerConfigurer {

		@Override
		public void registerStompEndpoints(StompEndpointRegistry registry) {
			registry.addEndpoint("/guestcenter/apphostWS");
		}

		@Override
		public void configureMessageBroker(MessageBrokerRegistry registry) {
			registry.enableSimpleBroker("/events-pbx");
			registry.setApplicationDestinationPrefixes("/app");
		}

		@Bean
		WebSecurityCustomizer openWebSocket() {
			// Security skips the websocket path, so the client's handshake needs no login session.
			return web -> web.ignoring().antMatchers("/guestcenter/apphostWS");
		}

		@Bean
		JFront front() {
			return new JFront();
		}
	}

	@RestController
	static class JFront {

		/**
		 * Forwards any method under /cdr or /redirect to the CDR server with the same path and
		 * query; for example, POST /cdr/x?a=1 goes to localhost:<CDR port>/cdr/x?a=1. A missing
		 * body is sent as none, and the reply's status and body come back as JSON.
		 */
		@RequestMapping({ "/cdr/**", "/redirect/**" })
		ResponseEntity<String> pass(HttpServletRequest req, @RequestBody(required = false) String body) throws Exception {
			String query = req.getQueryString() == null ? "" : "?" + req.getQueryString();
			HttpResponse<String> res = HttpClient.newHttpClient().send(HttpRequest
					.newBuilder(URI.create("http://localhost:" + CDR.getPort() + req.getRequestURI() + query))
					.method(req.getMethod(), body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
					.header("Content-Type", "application/json").build(), BodyHandlers.ofString());
			return ResponseEntity.status(res.statusCode()).contentType(MediaType.APPLICATION_JSON).body(res.body());
		}
	}

	@LocalServerPort
	int port;
	@Autowired
	JPropertyService properties;
	@Autowired
	JIntegrationLogService eventLog;
	@Autowired
	IBufferCdrRepository buffer;
	@Autowired
	JGetBufferSentCDR bufferJob;
	@Autowired
	JIsionVersionService isionVersion;
	@Autowired
	JTaskSchedulerCdr fluxPoll;
	@Autowired
	JPBXWSClient guestCenterWs;
	@Autowired
	JPBXVmailWSClient voicemailWs;
	@Autowired
	SimpMessagingTemplate guestCenter;

	@Test
	void localAdminLoginSignInThroughStandInAndTokenLink() throws Exception {
		// Redirects are not followed, so each step is judged by its Location header. A wrong
		// password and the ROLE_NO_ACCESS account both give /login?error, and the ROLE_ADMIN
		// account lands on /status.
		HttpClient anonymous = client();
		assertThat(location(get(anonymous, "/status"))).endsWith("/login");
		assertThat(location(post(anonymous, "/login", "username=admin@vendor.example&password=errada"))).endsWith("/login?error");
		assertThat(location(post(anonymous, "/login", "username=bloqueado@hotel.example&password=senha"))).endsWith("/login?error");
		assertThat(location(post(client(), "/login", "username=recepcao@hotel.example&password=senha"))).endsWith("/status");
		assertThat(get(admin(), "/status").statusCode()).isEqualTo(200);

		// A token from the auth API signs a fresh client in through /{token}/login, while an
		// unknown token is sent back to /login.
		String token = new JAuthAPI("http://localhost").getTokenService()
				.login(new JLogin("recepcao@hotel.example", "senha", "GENERAL")).body().getToken().getToken();
		HttpClient byLink = client();
		assertThat(location(get(byLink, "/" + token + "/login"))).contains("/status");
		assertThat(get(byLink, "/status").statusCode()).isEqualTo(200);
		assertThat(location(get(client(), "/token-invalido/login"))).contains("/login");
	}

	@Test
	void statusShowsPbxAndBuffers() throws Exception {
		HttpClient admin = admin();
		// The status page must echo the PBX type and the host:port just saved, e.g.
		// pbx.local:5100.
		post(admin, "/settings/pbx", "PBX_TYPE=NONE&CTI_HOST=pbx.local&CTI_PORT=5100");
		String status = get(admin, "/status").body();
		assertThat(status).contains("NONE").contains("pbx.local:5100").contains("Buffer CDR");
	}

	@Test
	void eventsListFilterAndDelete() throws Exception {
		// One event is ten days old on extension 299 and one is new on 298, so the filters and the
		// age-based delete each have one row to keep and one to drop.
		eventLog.log(EIntegrationLog.CHECKIN, "evento antigo", ELevel.INFO, EEventType.SENT, "299", DateTime.now().minusDays(10).toDate());
		eventLog.receivedInfo(EIntegrationLog.MAILBOX, "evento novo", "298");
		HttpClient admin = admin();
		assertThat(get(admin, "/eventos?extension=298").body()).contains("evento novo").doesNotContain("evento antigo");
		assertThat(get(admin, "/eventos?extension=299&type=CHECKIN&level=INFO").body()).contains("evento antigo");
		assertThat(get(admin, "/eventos?extension=299&type=MAILBOX").body()).doesNotContain("evento antigo");

		// days=2 removes events older than two days: the ten-day-old row goes and the new one
		// stays.
		assertThat(location(post(admin, "/eventos/delete", "days=2"))).contains("/eventos");
		assertThat(get(admin, "/eventos?extension=299").body()).doesNotContain("evento antigo");
		assertThat(get(admin, "/eventos?extension=298").body()).contains("evento novo");
	}

	@Test
	void logsListReadAndDelete() throws Exception {
		// The file goes into pbx.logs.dir, set to target/test-logs in the test properties, so the
		// log screens can list, read and delete it.
		Path file = Path.of("target/test-logs/integrador-antigo.log");
		Files.writeString(file, "linha de log antiga");
		HttpClient admin = admin();
		assertThat(get(admin, "/logs").body()).contains("integrador-antigo.log");
		assertThat(get(admin, "/logs/integrador-antigo.log").body()).isEqualTo("linha de log antiga");
		post(admin, "/logs", "file=integrador-antigo.log");
		assertThat(file).doesNotExist();
	}

	@Test
	void serverSettingsTurnTheWebsocketsOnAndOff() throws Exception {
		HttpClient admin = admin();
		// APPHOST_HOST points back at this app, where JFrontConfig provides the broker both
		// websocket clients connect to.
		post(admin, "/settings/server", "APPHOST_HOST=localhost:" + port + "&IS_CONNECT_GUESTCENTER=true&VOICEMAIL=true");
		await(() -> guestCenterWs.isConnected() && voicemailWs.isConnected());
		assertThat(get(admin, "/settings/server").body()).contains("GuestCenter conectado");

		// The flags are left out of the form, as an unchecked box would be. Both clients are
		// expected to disconnect before the post returns, hence no await.
		post(admin, "/settings/server", "APPHOST_HOST=localhost:" + port);
		assertThat(guestCenterWs.isConnected()).isFalse();
		assertThat(voicemailWs.isConnected()).isFalse();
	}

	@Test
	void isionSettingsLogInSyncExtensionsAndTakeGuestCenterEvents() throws Exception {
		HttpClient admin = admin();
		// The guest-center flag is set first so that, after switchToIsion, the client is there to
		// receive the events below.
		post(admin, "/settings/server", "APPHOST_HOST=localhost:" + port + "&IS_CONNECT_GUESTCENTER=true");
		switchToIsion(admin);
		assertThat(get(admin, "/status").body()).contains("ISION").contains("conectado");
		await(() -> CDR.getReceived("extensions").toString().contains("201"));
		await(() -> guestCenterWs.isConnected());

		// Each event is checked on the ISION server. Check-in fills settings n, e and E for 201,
		// the mailbox event sets three new messages on element 1, and check-out sets the name to
		// VAGO201.
		sendUntil(Map.of("name", "PBX_CHECKIN", "timestamp", 1L, "payload", Map.of("extension", "201", "language", "ENGLISH",
				"emailUser", "joao", "emailDomain", "hotel.example", "displayName", "Joao Silva")),
				() -> "Joao Silva".equals(ISION.getSettings("201").get('n')));
		assertThat(ISION.getSettings("201")).containsEntry('e', "joao").containsEntry('E', "hotel.example");
		sendUntil(Map.of("name", "PBX_MAILBOX", "timestamp", 2L, "payload",
				Map.of("extension", Map.of("extensionNumber", "201", "elementId", 1), "newMessages", 3)),
				() -> Integer.valueOf(3).equals(ISION.getNewMessages(1)));
		sendUntil(Map.of("name", "PBX_CHECKOUT", "timestamp", 3L, "payload", Map.of("extension", "201")),
				() -> "VAGO201".equals(ISION.getSettings("201").get('n')));
		assertThat(get(admin, "/eventos?extension=201&type=CHECKOUT").body()).contains("RECEIVED");
	}

	@Test
	void isionCdrReachesAppHostAndGuestCenterFailureIsBuffered() throws Exception {
		HttpClient admin = admin();
		post(admin, "/settings/server", "APPHOST_HOST=localhost:" + port + "&IS_CONNECT_GUESTCENTER=true");
		switchToIsion(admin);
		// Counted before the ticket because earlier tests may have left guest-center rows.
		long gcBefore = buffer.countGc();
		// The returned sequence number lets the test check that this exact ticket was confirmed to
		// the PBX.
		int seq = ISION.sendTicket("ORIGEN", "202", "4833334444", 65);
		await(() -> CDR.getReceived("cdr_pbx/ISION").toString().contains("4833334444"));
		assertThat(ISION.isConfirmed(seq)).isTrue();
		// No guest center answers on this front, so its copy waits in the buffer.
		await(() -> buffer.countGc() == gcBefore + 1);
	}

	@Test
	void cdrBufferedWhileAppHostIsDownAndResentByTheJob() throws Exception {
		HttpClient admin = admin();
		switchToIsion(admin);
		buffer.deleteAllCdr();
		// Port 1 has no server, so delivery fails and the CDR must land in the buffer.
		post(admin, "/settings/server", "APPHOST_HOST=localhost:1");
		// With the guest center on, the module check must not lose the CDR either.
		properties.updateOrInsert(JProperty.of(EPropertyName.IS_CONNECT_GUESTCENTER, "true"));
		ISION.sendTicket("REC", "4899998888", "202", 30);
		await(() -> buffer.countCdr() == 1);

		post(admin, "/settings/server", "APPHOST_HOST=localhost:" + port);
		// Runs the resend job directly instead of waiting for its schedule, once APPHOST_HOST is
		// reachable again. The buffer must then be empty.
		bufferJob.getBufferCdr();
		await(() -> CDR.getReceived("cdr_pbx/ISION").toString().contains("4899998888"));
		assertThat(buffer.countCdr()).isZero();
	}

	@Test
	void cdrBufferScreensListDeleteAndResend() throws Exception {
		HttpClient admin = admin();
		// With no PBX the 60 s resend job leaves the buffer alone.
		post(admin, "/settings/pbx", "PBX_TYPE=NONE");
		post(admin, "/settings/server", "APPHOST_HOST=localhost:" + port);
		buffer.deleteAllCdr();
		buffer.deleteAllGc();
		// Two AppHost rows and one guest-center row, each told apart by the destination number in
		// its JSON.
		JBufferCdr kept = buffer.save(new JBufferCdr(new Date(), cdrJson("4811110000"), "CDR", "", "Erro: 500", "201"));
		JBufferCdr dropped = buffer.save(new JBufferCdr(new Date(), cdrJson("4822220000"), "CDR", "", "Erro: 500", "201"));
		JBufferCdr gc = buffer.save(new JBufferCdr(new Date(), cdrJson("4833330000"), "GC", "", "Erro: 404", "201"));
		assertThat(get(admin, "/listbuffers/listbufferscdr").body()).contains("4811110000").contains("4822220000");
		assertThat(get(admin, "/listbuffers/listbuffersgc").body()).contains("4833330000");

		get(admin, "/listbuffers/listbufferscdr/delete/" + dropped.getId() + "/apphost");
		get(admin, "/listbuffers/listbufferscdr/reinvite/" + kept.getId() + "/apphost");
		// Resending kept must deliver it and empty the CDR buffer, while the deleted row never
		// reaches the CDR server.
		await(() -> CDR.getReceived("cdr_pbx/ISION").toString().contains("4811110000"));
		assertThat(buffer.countCdr()).isZero();
		assertThat(CDR.getReceived("cdr_pbx/ISION").toString()).doesNotContain("4822220000");

		// With the guest center off the row is kept again, still readable as a CDR.
		get(admin, "/listbuffers/listbuffersgc/reinvite/" + gc.getId() + "/apphost");
		// findAllGC must hold exactly one row, with the original JSON and an error that names
		// GuestCenter.
		List<JBufferCdr> again = buffer.findAllGC();
		assertThat(again).hasSize(1);
		assertThat(again.get(0).getCdr()).isEqualTo(gc.getCdr());
		assertThat(again.get(0).getError()).contains("GuestCenter");
	}

	@Test
	void fluxSettingsSyncExtensionsPollCdrsTakeRoomEventsAndNoneStopsThePoll() throws Exception {
		HttpClient admin = admin();
		post(admin, "/settings/server", "APPHOST_HOST=localhost:" + port + "&IS_CONNECT_GUESTCENTER=true");
		// Resets the CDR cursor to 0 without logging in, so the poll starts before flux-1 and the
		// cursor must move to 1 after it.
		post(client(), "/api/v1/cdr/lastId/0", "");
		FLUX.addSession("flux-1", new String[] { "301", "4855556666", "output", "42" });
		post(admin, "/settings/pbx", "PBX_TYPE=FLUX&CTI_HOST=localhost&CTI_PORT=" + FLUX.getPort());
		await(() -> CDR.getReceived("extensions").toString().contains("301"));
		await(() -> CDR.getReceived("cdr_pbx/FLUX").toString().contains("flux-1"));
		await(() -> "1".equals(properties.getCdrID()));

		await(() -> guestCenterWs.isConnected());
		// Check-in on a Flux PBX must create room extension 301 with action CHECK_IN, and
		// EXCLUDED_ROOM must remove it.
		sendUntil(Map.of("name", "PBX_CHECKIN", "timestamp", 4L, "payload", Map.of("extension", "301", "language", "PORTUGUESE",
				"emailUser", "ana", "emailDomain", "hotel.example", "displayName", "Ana")),
				() -> FLUX.getRoomExtensions().containsKey("301"));
		assertThat(FLUX.getRoomExtensions().get("301")).containsEntry("action", "CHECK_IN");
		sendUntil(Map.of("name", "EXCLUDED_ROOM", "timestamp", 5L, "payload", Map.of("extension", "301")),
				() -> !FLUX.getRoomExtensions().containsKey("301"));

		post(admin, "/settings/pbx", "PBX_TYPE=NONE");
		assertThat(fluxPoll.getScheduleAtFixedRate().isCancelled()).isTrue();
	}

	@Test
	void cdrCursorApiNeedsNoLogin() throws Exception {
		// A cookie-less client reaches both cursor endpoints, and the id and the date segment are
		// stored exactly as sent, as text.
		assertThat(post(client(), "/api/v1/cdr/lastId/42", "").statusCode()).isEqualTo(200);
		assertThat(properties.getCdrID()).isEqualTo("42");
		assertThat(post(client(), "/api/v1/cdr/01-02-2020", "").statusCode()).isEqualTo(200);
		assertThat(properties.getCdrLastDate()).isEqualTo("01-02-2020");
	}

	// Waits until the app has read the PBX version, taken as the sign that its login with these
	// credentials worked.
	private void switchToIsion(HttpClient admin) throws Exception {
		post(admin, "/settings/pbx", "PBX_TYPE=ISION&CTI_HOST=localhost&CTI_PORT=" + ISION.getPort() + "&CTI_USER=srvap&CTI_PASSWORD=1234");
		await(() -> isionVersion.getVersion() != null);
	}

	// linkedId and destination share the number, so each row is easy to find on the list pages and
	// in what the CDR server received.
	private static String cdrJson(String destination) {
		return "{\"linkedId\":\"" + destination + "\",\"source\":\"201\",\"destination\":\"" + destination
				+ "\",\"ticketType\":\"ORIGINATED\",\"duration\":10}";
	}

	/** Events are idempotent, so one sent before the subscription is in place is sent again. */
	private void sendUntil(Map<String, Object> event, BooleanSupplier done) throws InterruptedException {
		// Up to 20 sends, each followed by up to 1 s of 100 ms polls. A handled event stops the
		// loop at once, and the whole wait is about 20 s at most.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			guestCenter.convertAndSend("/events-pbx", event);
			for (int j = 0; j < 10 && !done.getAsBoolean(); j++) {
				Thread.sleep(100);
			}
		}
		assertThat(done.getAsBoolean()).as("event %s handled", event.get("name")).isTrue();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Fixed 15 s deadline. The condition is tested before each 100 ms sleep, so one that is
		// already true returns at once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 15 s");
			}
			Thread.sleep(100);
		}
	}

	private HttpClient client() {
		// Each client keeps its own cookies, hence its own session. Redirects are not followed, so
		// tests can read Location.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
	}

	private HttpClient admin() throws Exception {
		HttpClient admin = client();
		// The login response is ignored; later calls rely on the session cookie kept in the
		// client.
		post(admin, "/login", "username=admin@vendor.example&password=master");
		return admin;
	}

	private HttpResponse<String> get(HttpClient c, String path) throws Exception {
		return c.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(), BodyHandlers.ofString());
	}

	private HttpResponse<String> post(HttpClient c, String path, String form) throws Exception {
		return c.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(BodyPublishers.ofString(form)).build(),
				BodyHandlers.ofString());
	}

	// Returns an empty string when there is no Location header, so endsWith and contains
	// assertions fail with a message instead of an exception.
	private static String location(HttpResponse<String> res) {
		return res.headers().firstValue("Location").orElse("");
	}
}
