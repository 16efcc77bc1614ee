/*
 * Integration tests that start the whole application on a random port against a MariaDB schema
 * recreated at startup, then drive it over HTTP through the login form, the settings screens and
 * the REST API. Results are checked at the outside ends: JGuestCenterStandIn records every REST
 * request and pushes STOMP events, JOperaPmsStandIn records the records it receives,
 * JCMNetPmsSender connects as the CMNet PMS over TCP, and a PostgreSQL table feeds the database
 * sync. Both helpers run statically across tests. Before each test the guest center link is
 * re-aimed and its request log cleared, and after each one both TCP links are stopped. The
 * application works asynchronously, so every outcome is polled with await instead of being read
 * once.
 */
package com.obroro.apphost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsApphostRepository;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsRepository;
import com.obroro.apphost.socket.client.api.services.ITcpClientService;
import com.obroro.apphost.socket.server.IServer;
import com.obroro.apphost.ws.JAppHostClientService;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import standin.JGuestCenterStandIn;
import stubs.hosts.JCMNetPmsSender;
import stubs.hosts.JOperaPmsStandIn;

/**
 * The jobs of the Integrador PMS from its start, against the guest center stand-in (REST + STOMP),
 * the Opera (FIAS) stand-in, the CMNet PMS sender and a Desbravador PostgreSQL table.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/integrador_pms_test?createDatabaseIfNotExist=true",
        "spring.jpa.hibernate.ddl-auto=create",
        "pms.logs.dir=target/test-logs",
        "pms.tcp.client.reconnect.seconds=1"})
class JIntegradorPmsTests {

    private static final String DB_PASSWORD = "<DB_PASSWORD>";

    // Bound to the random server port, so every call takes a path relative to the application
    // under test.
    @Autowired
    private TestRestTemplate rest;
    // Websocket link from the application to the guest center; several tests drop it and wait on
    // isConnected after relinking.
    @Autowired
    private JAppHostClientService ws;
    // The CMNet TCP server the PMS connects to; tests read its running state and connection count
    // directly.
    @Autowired
    private IServer tcpServer;
    // The outgoing TCP client toward the Opera PMS.
    @Autowired
    private ITcpClientService tcpClient;
    // Events from the guest center waiting for a PMS; a count rises while no PMS is linked and
    // falls to zero once Opera links.
    @Autowired
    private IBufferTicketsRepository bufferPms;
    // Tickets the guest center refused; each row keeps its room, and the row leaves once the
    // ticket is resent.
    @Autowired
    private IBufferTicketsApphostRepository bufferApphost;
    // Integration log entries, checked by type and level after check-ins and connections.
    @Autowired
    private IIntegrationLogRepository events;

    // Static because @BeforeAll is static; the reconnect test replaces it with a new instance on
    // the same port, and later tests use that one.
    private static JOperaPmsStandIn opera;

    // Runs once for the class. JGuestCenterStandIn.start only builds its server when none exists,
    // so the guest center stays up for the whole JVM. Opera is given port 0, and the tests take
    // the real port from getPort().
    @BeforeAll
    static void standIns() throws Exception {
        JGuestCenterStandIn.start();
        opera = new JOperaPmsStandIn(0);
        opera.start();
    }

    /** Points the AppHost settings at the guest center stand-in, as the server settings screen does. */
    @BeforeEach
    void appHost() throws Exception {
        // JDK connections: they follow no redirect of a POST (OkHttp, also on the classpath, would)
        rest.getRestTemplate().setRequestFactory(new SimpleClientHttpRequestFactory());
        // Reconfigures only when the websocket is down or the stored host differs, so most tests
        // skip the login and form post.
        if (!ws.isConnected() || !JGuestCenterStandIn.host().equals(setting("APPHOST_HOST"))) {
            MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
            form.add("APPHOST_HOST", JGuestCenterStandIn.host());
            ResponseEntity<String> res = rest.postForEntity("/settings/server", new HttpEntity<>(form, session()), String.class);
            // A successful save answers with a redirect, and because POST redirects are not
            // followed the 302 itself is checked.
            assertEquals(302, res.getStatusCodeValue());
            // Changing the host makes the application relink, and the test must not start until it
            // has.
            await(ws::isConnected);
        }
        // awaitRequests only checks that a request is present, so a request left over from an
        // earlier test would satisfy it without this clear.
        JGuestCenterStandIn.requests().clear();
    }

    @AfterEach
    void stopPmsLinks() {
        // Stops both links whether or not the test started them, so no listening port or open
        // connection carries into the next test; the answers are not checked.
        rest.getForEntity("/api/v1/server/tcp/stop", Void.class);
        rest.getForEntity("/api/v1/client/tcp/stop", Void.class);
    }

    // Walks every screen with a logged-in session, switches the PMS through the settings form,
    // then checks that an anonymous request gets the login form and that a wrong password is
    // rejected.
    @Test
    void screensAfterLogin() throws Exception {
        HttpHeaders session = session();
        // Each pair is a path and the text its h1 heading must start with; the query strings pass
        // filter and paging parameters to the list screens.
        for (String[] screen : new String[][]{{"/status", "Status"}, {"/listbuffers/listbuffersapphost?dateStart=01/01/2020 00:00&dateFinish=31/12/2030 00:00", "Bilhetes para o PMS"},
                {"/listbuffers/listbufferspms", "Bilhetes para o GuestCenter"}, {"/eventos?room=0101&type=CHECKIN&level=INFO&message=JOHN&dateStart=01/01/2020 00:00&page=2", "Registro de eventos"},
                {"/logs", "Arquivos de log"}, {"/settings/pms", "PMS"}, {"/settings/server", "Servidor AppHost"},
                {"/cmnet", "Banco de dados do PMS"}}) {
            ResponseEntity<String> res = rest.exchange(screen[0], HttpMethod.GET, new HttpEntity<>(session), String.class);
            assertEquals(200, res.getStatusCodeValue(), screen[0]);
            assertTrue(res.getBody().contains("<h1>" + screen[1]), screen[0]);
        }
        MultiValueMap<String, String> pmsForm = new LinkedMultiValueMap<>();
        pmsForm.add("PMS_ACTIVE", "CMNET");
        // The same session cookie serves every request in this test.
        assertEquals(302, rest.postForEntity("/settings/pms", new HttpEntity<>(pmsForm, session), String.class).getStatusCodeValue());
        assertEquals("CMNET", setting("PMS_ACTIVE"));
        // Saving the PMS is expected to tell the guest center which PMS type is in use.
        awaitRequests("PUT /guestcenter/api/v1/properties/CMNET/type-pms");
        // No cookie here. The JDK factory follows redirects for GET, so the body is the page the
        // request lands on, and that page must hold the password field.
        assertTrue(rest.getForObject("/status", String.class).contains("name=\"password\""));
        // The login POST redirect is not followed, so its Location header can be read; a failed
        // login points at a URL containing "error".
        assertTrue(login("admin@vendor.example", "wrong").getHeaders().getLocation().toString().contains("error"));
    }

    @Test
    void restWebsocketControlSettingsRoomsAndTransfers() throws Exception {
        // The JSON status flag follows the link: DELETE drops it and POST relinks it.
        assertTrue(rest.getForObject("/api/v1/apphost-events", String.class).contains("\"isConnected\":true"));
        rest.delete("/api/v1/apphost-events");
        assertTrue(rest.getForObject("/api/v1/apphost-events", String.class).contains("\"isConnected\":false"));
        rest.postForEntity("/api/v1/apphost-events", null, String.class);
        // Relinks before ending, so the next test's setup finds the websocket up.
        await(ws::isConnected);

        // postSetting returns the response body, which must echo the stored value; the value is
        // then read back through ISettingsService.
        assertTrue(postSetting("CMNET_HOTEL_ID", "7").contains("\"data_values\":\"7\""));
        assertEquals("7", setting("CMNET_HOTEL_ID"));
        // With no stored data, both room queries answer an empty JSON array.
        assertEquals("[]", rest.getForObject("/api/v1/rooms/transfers?roomOld=0101&roomNew=0102", String.class));
        assertEquals("[]", rest.getForObject("/api/v1/rooms/old", String.class));
    }

    @Test
    void cmnetFramesReachGuestCenter() throws Exception {
        // A port is chosen before the server starts, and the sender connects to the value read
        // back from settings.
        postSetting("CMNET_TCP_PORT", String.valueOf(freePort()));
        rest.getForEntity("/api/v1/server/tcp/start", Void.class);
        assertTrue(tcpServer.isRunning());
        try (JCMNetPmsSender pms = new JCMNetPmsSender("localhost", Integer.parseInt(setting("CMNET_TCP_PORT")))) {
            // Each frame from the PMS should produce one of the guest center requests awaited
            // below.
            for (String frame : new String[]{"CHI 0101 JOHN       SMITH           P 31/12/2030 V", "CHO 0101 JOHN      ",
                    "MUD 0102 0101 JOHN       SMITH           P 31/12/2030 V", "WUP 0102 31/12/2030 07:30",
                    "CWUPS 0102 31/12/2030 07:30"}) {
                pms.sendFrame(frame);
                // Every frame must be acknowledged within 5 s before the next one goes out, so
                // frames are never sent ahead of their answers.
                assertEquals(JCMNetPmsSender.ACK, pms.nextAnswer(5000), frame);
            }
            awaitRequests("POST /guestcenter/api/v1/rooms/0101/checkin", "POST /guestcenter/api/v1/rooms/0101/checkout",
                    "POST /guestcenter/api/v1/rooms/0101/change?to=0102", "POST /guestcenter/api/v1/rooms/0102/alarms",
                    "DELETE /guestcenter/api/v1/rooms/0102/alarms");
            // Besides the REST call, the check-in must leave an INFO CHECKIN entry in the
            // integration log.
            await(() -> events.findAll().stream().anyMatch(e -> e.getTypeEvent() == EIntegrationLog.CHECKIN && e.getLevelEvent() == ELevel.INFO));

            pms.sendFrame("HELLO");
            assertEquals(JCMNetPmsSender.NACK, pms.nextAnswer(5000));
            // A null from nextAnswer(500) means nothing else arrived within half a second, so the
            // unknown frame drew a single NACK.
            assertNull(pms.nextAnswer(500), "an unknown frame is answered NACK only");
            // The ping shows the link still answers after a NACK.
            pms.ping();
            assertEquals(JCMNetPmsSender.ACK, pms.nextAnswer(5000));
        }
        rest.getForEntity("/api/v1/server/tcp/stop", Void.class);
        assertTrue(!tcpServer.isRunning());
    }

    // Makes the guest center refuse the check-in, checks that the ticket is kept, then relinks the
    // websocket and expects the resend and an emptied buffer.
    @Test
    void ticketsRefusedByTheGuestCenterAreResentWhenItsWebsocketLinks() throws Exception {
        // With the websocket down, the resend is expected only when it links again at the POST
        // below.
        rest.delete("/api/v1/apphost-events");
        // Every REST answer becomes 503 until it is reset in the finally block, so a failed
        // assertion cannot leave later tests facing a refusing guest center.
        JGuestCenterStandIn.answer(503);
        try {
            postSetting("CMNET_TCP_PORT", String.valueOf(freePort()));
            rest.getForEntity("/api/v1/server/tcp/start", Void.class);
            try (JCMNetPmsSender pms = new JCMNetPmsSender("localhost", Integer.parseInt(setting("CMNET_TCP_PORT")))) {
                pms.sendFrame("CHI 0103 ANA        LIMA            P 31/12/2030 V");
                assertEquals(JCMNetPmsSender.ACK, pms.nextAnswer(5000));
            }
            // The refused check-in must be stored for room 0103.
            await(() -> bufferApphost.findAll().stream().anyMatch(t -> t.getRoom().equals("0103")));
        } finally {
            JGuestCenterStandIn.answer(200);
        }
        // The refused first attempt was recorded too, so clearing here makes the awaited check-in
        // the resent one.
        JGuestCenterStandIn.requests().clear();
        rest.postForEntity("/api/v1/apphost-events", null, String.class);
        awaitRequests("POST /guestcenter/api/v1/rooms/0103/checkin");
        // The buffer row leaves only after a successful resend.
        await(() -> bufferApphost.findAll().stream().noneMatch(t -> t.getRoom().equals("0103")));
    }

    @Test
    void operaLinkAndRecordsReachGuestCenter() throws Exception {
        linkOpera();
        // Each record sent as the PMS should produce one of the guest center requests awaited
        // below.
        for (String record : new String[]{"GI|RN0101|G#123|GNSilva|GFJoao|GA301231|GD310105|GLEN|", "GO|RN0101|G#123|",
                "GC|RN0102|RO0101|G#124|GNSilva|GFJoao|", "GC|RN0102|G#124|GNSilva|GFJose|", "WR|RN0102|DA301231|TI073000|",
                "WC|RN0102|DA301231|TI073000|"}) {
            opera.send(record);
        }
        awaitRequests("POST /guestcenter/api/v1/rooms/0101/checkin", "POST /guestcenter/api/v1/rooms/0101/checkout",
                "POST /guestcenter/api/v1/rooms/0101/change?to=0102", "POST /guestcenter/api/v1/rooms/0102/changedata",
                "POST /guestcenter/api/v1/rooms/0102/alarms", "DELETE /guestcenter/api/v1/rooms/0102/alarms");
        rest.getForEntity("/api/v1/client/tcp/stop", Void.class);
        // Stopping through the API must drop the client connection.
        assertTrue(!tcpClient.isConnected());
    }

    @Test
    void operaClientReconnectsAfterTheLinkDrops() throws Exception {
        linkOpera();
        int port = opera.getPort();
        opera.stop();
        // The same port is reused because OPERA_TCP_PORT still names it.
        opera = new JOperaPmsStandIn(port);
        opera.start();
        // The property pms.tcp.client.reconnect.seconds=1 keeps the retry well inside the 10 s
        // await.
        await(() -> opera.getReceived().stream().anyMatch(r -> r.startsWith("LA|")));
        assertTrue(tcpClient.isConnected());
    }

    @Test
    void guestCenterEventsReachConnectedCmnetPms() throws Exception {
        postSetting("PMS_ACTIVE", "CMNET");
        postSetting("CMNET_TCP_PORT", String.valueOf(freePort()));
        rest.getForEntity("/api/v1/server/tcp/start", Void.class);
        try (JCMNetPmsSender pms = new JCMNetPmsSender("localhost", Integer.parseInt(setting("CMNET_TCP_PORT")))) {
            // Waits until the sender counts as connected, so the pushed events go straight out
            // instead of being buffered as in the next test.
            await(() -> tcpServer.getConnectionsCount() == 1);
            JGuestCenterStandIn.push("{\"name\":\"ALARM_CLOCK\",\"timestamp\":1,\"payload\":{\"roomNumber\":\"0101\","
                    + "\"dateTime\":\"2030-12-31T07:30:00.000\",\"status\":\"ANSWERED\"}}");
            // Each pushed event must come out as one frame within 10 s, checked by its prefix
            // only.
            assertTrue(pms.nextAnswer(10000).startsWith("RWUP 0101 31/12/2030 07:30"));
            JGuestCenterStandIn.push("{\"name\":\"ROOM_STATUS\",\"timestamp\":2,\"payload\":{\"roomNumber\":\"0101\",\"userCode\":\"12\",\"statusCode\":\"3\"}}");
            assertTrue(pms.nextAnswer(10000).startsWith("GOV 0101"));
            JGuestCenterStandIn.push("{\"name\":\"MINIBAR\",\"timestamp\":3,\"payload\":{\"roomNumber\":\"0101\",\"userCode\":\"12\","
                    + "\"tickets\":[{\"productCode\":\"55\",\"replacementQuantity\":2}]}}");
            // The minibar item with product 55 and replacement quantity 2 comes out with the
            // quantity padded to three digits, "002".
            assertTrue(pms.nextAnswer(10000).startsWith("FRG 0101 12   55     002"));
            JGuestCenterStandIn.push("{\"name\":\"CHARGING\",\"timestamp\":4,\"payload\":{\"source\":\"0101\",\"destination\":\"4833334444\","
                    + "\"ticketType\":\"ORIGINATED\",\"dateTime\":\"2030-12-31T07:30:00.000\",\"duration\":60,\"cost\":1.5}}");
            assertTrue(pms.nextAnswer(10000).startsWith("TAR 0101 31/12/2030 07:30 4833334444"));
        }
    }

    @Test
    void eventsBufferedWithoutPmsAreSentWhenOperaLinks() throws Exception {
        postSetting("PMS_ACTIVE", "MICROS");
        // the CMNet server runs, but no PMS is connected to it
        postSetting("CMNET_TCP_PORT", String.valueOf(freePort()));
        rest.getForEntity("/api/v1/server/tcp/start", Void.class);
        // The count is taken relative to this value, since the schema is created only once per
        // context and earlier tests may leave rows.
        long before = bufferPms.count();
        JGuestCenterStandIn.push("{\"name\":\"ALARM_CLOCK\",\"timestamp\":5,\"payload\":{\"roomNumber\":\"205\","
                + "\"dateTime\":\"2030-12-31T07:30:00.000\",\"status\":\"ANSWERED\"}}");
        await(() -> bufferPms.count() == before + 1);
        linkOpera();
        await(() -> opera.getReceived().contains("WA|ASOK|DA301231|RN205|TI073000|"));
        // Waiting for zero rather than the earlier count means the whole buffer was flushed.
        await(() -> bufferPms.count() == 0);
    }

    @Test
    void desbravadorDbSyncDrivesCheckinAndCheckout() throws Exception {
        String db = "desbravador_test";
        // Connects to the postgres database first, because CREATE DATABASE needs a connection to a
        // database that already exists.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "apphost_user", DB_PASSWORD);
                Statement st = c.createStatement()) {
            // PostgreSQL has no IF NOT EXISTS form of CREATE DATABASE, so pg_database is queried
            // first.
            if (!st.executeQuery("SELECT 1 FROM pg_database WHERE datname='" + db + "'").next()) {
                st.execute("CREATE DATABASE " + db);
            }
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + db, "apphost_user", DB_PASSWORD);
                Statement st = c.createStatement()) {
            // Dropped and recreated so every run starts from exactly these two rows.
            st.execute("DROP TABLE IF EXISTS internet");
            st.execute("CREATE TABLE internet (nroapto int, situacao varchar(20), hospede varchar(60), dataentrada timestamp,"
                    + " datasaida timestamp, chave int)");
            st.execute("INSERT INTO internet VALUES (301, 'OCUPADO', 'Maria Souza', now(), now() + interval '3 days', 9001),"
                    + " (302, 'VAGO', null, null, null, null)");
        }
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("TYPE_DATA_BASE", "PSQL");
        form.add("PSQL_DB_HOST", "localhost");
        form.add("PSQL_DB_PORT", "5432");
        form.add("PSQL_DATABASE", db);
        form.add("PSQL_DB_USER", "apphost_user");
        form.add("PSQL_DB_PASSWORD", DB_PASSWORD);
        try {
            assertEquals(302, rest.postForEntity("/cmnet", new HttpEntity<>(form, session()), String.class).getStatusCodeValue());
            // The rooms API must list both rows right after the form is saved, before any sync
            // run.
            String rooms = rest.getForObject("/api/v1/rooms", String.class);
            assertTrue(rooms.contains("\"number\":\"301\"") && rooms.contains("\"number\":\"302\""), rooms);
            // first run of the sync, 30 s after it was switched on
            awaitRequests(45000, "POST /guestcenter/api/v1/rooms/301/checkin", "POST /guestcenter/api/v1/rooms/302/checkout");
            // The occupied row's guest name must travel in a request body.
            assertTrue(JGuestCenterStandIn.requests().stream().anyMatch(r -> r.contains("Maria Souza")));
        } finally {
            // Switching the type to NONE in finally stops the sync for later tests; set replaces
            // only this field and keeps the others.
            form.set("TYPE_DATA_BASE", "NONE");
            rest.postForEntity("/cmnet", new HttpEntity<>(form, session()), String.class);
        }
    }

    // Points the Opera client at JOperaPmsStandIn, starts it and checks the handshake, then waits
    // for the CONNECTION log entry.
    private void linkOpera() throws Exception {
        postSetting("OPERA_TCP_HOST", "localhost");
        postSetting("OPERA_TCP_PORT", String.valueOf(opera.getPort()));
        // Cleared so the checks below see only this handshake.
        opera.getReceived().clear();
        assertEquals(200, rest.getForEntity("/api/v1/client/tcp/start", Void.class).getStatusCodeValue());
        // LS from the PMS, then the link description and LA from the interface, answered LA
        await(() -> opera.getReceived().stream().anyMatch(r -> r.startsWith("LA|")));
        List<String> received = opera.getReceived();
        // The first record received after the clear must be the link description, and the record
        // list must be among the records received.
        assertTrue(received.get(0).startsWith("LD|") && received.contains("LR|RIGI|FLG#RNGSGFGNGGGAGDGLSF|"));
        await(() -> events.findAll().stream().anyMatch(e -> e.getTypeEvent() == EIntegrationLog.CONNECTION));
    }

    // Logs in anew on every call and keeps only the name=value part of the first Set-Cookie,
    // cutting the attributes after ';', since a Cookie header carries only that pair.
    private HttpHeaders session() {
        ResponseEntity<String> res = login("admin@vendor.example", "master");
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, res.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0]);
        return headers;
    }

    // Posts the login form as form-encoded data and hands back the raw answer; its redirect is not
    // followed.
    private ResponseEntity<String> login(String user, String password) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", user);
        form.add("password", password);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForEntity("/login", new HttpEntity<>(form, headers), String.class);
    }

    // Saves one setting through the JSON API by building the body as text, and returns the
    // response body.
    private String postSetting(String key, String value) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForObject("/api/v1/settings",
                new HttpEntity<>("{\"name_properties\":\"" + key + "\",\"data_values\":\"" + value + "\"}", headers), String.class);
    }

    // Used to read stored settings directly, without going through HTTP.
    @Autowired
    private com.obroro.apphost.settings.api.services.ISettingsService settings;

    private String setting(String key) {
        // The key must match an ESettingsKey constant, because Enum.valueOf throws
        // IllegalArgumentException for any other name.
        return settings.findValueByPropertie(com.obroro.apphost.settings.api.enums.ESettingsKey.valueOf(key)).getDataValue();
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, which is released when the socket
        // closes. The port is free only at that moment, and the application binds it soon after.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void awaitRequests(String... expected) throws InterruptedException {
        // Ten seconds for each expected request.
        awaitRequests(10000, expected);
    }

    private void awaitRequests(long millis, String... expected) throws InterruptedException {
        for (String e : expected) {
            // Each request is awaited in turn with the full timeout. The trailing space matches
            // the separator before the body, so "POST …/rooms/0101/change" would not match a
            // recorded "POST …/rooms/0101/change?to=0102 null".
            await(() -> JGuestCenterStandIn.requests().stream().anyMatch(r -> r.startsWith(e + " ")), millis, e);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10000, "condition");
    }

    private static void await(BooleanSupplier condition, long millis, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a failed check, so a condition that turns true on
            // the last poll still passes. The message lists every recorded guest center request.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timeout waiting for " + what + "; requests: " + JGuestCenterStandIn.requests());
            }
            // Polls every 100 ms.
            Thread.sleep(100);
        }
    }
}
