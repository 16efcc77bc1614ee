package com.obroro.apphost.record;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.hosts.JAppHostCdrStandIn;
import stubs.hosts.JAsteriskAmiStandIn;
import stubs.hosts.JDeviceStandIn;
import stubs.hosts.JMongoStandIn;

/**
 * One running program for all tests of 006, with the MongoDB, AMI and CDR stand-ins in this
 * process, the sign-in stand-in on a users file made here and MariaDB (database record_test).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class ARecordTest {

    static final Path PJSIP_CONF = Paths.get("/etc/asterisk/obroro/endpoints/pjsip-recording.conf");

    private static final JMongoStandIn MONGO;
    static final JAsteriskAmiStandIn AMI;
    static final JAppHostCdrStandIn CDR;
    static final GreenMail SMTP;
    static final JDeviceStandIn DEVICES;
    static final JDeviceStandIn.Device CHIPWAY;
    static final JDeviceStandIn.Device CONVERTE;
    private static final int MONGO_PORT;

    static {
        try {
            Path users = Files.createTempFile("record-users", ".properties");
            Files.writeString(users, String.join("\n",
                    "user.1.email=admin@hotel.example", "user.1.password=segredo", "user.1.roles=ROLE_ADMIN",
                    "user.1.tags=recepcao", "user.1.extension=1001",
                    "user.2.email=sem.acesso@hotel.example", "user.2.password=segredo", "user.2.roles=ROLE_NO_ACCESS",
                    "user.3.email=vip@hotel.example", "user.3.password=segredo", "user.3.roles=ROLE_NORMAL", "user.3.tags=vip",
                    "user.4.email=ramal@hotel.example", "user.4.password=segredo", "user.4.roles=ROLE_NORMAL", "user.4.extension=1001", ""));
            System.setProperty("apphost.auth.users", users.toString());
            Files.createDirectories(PJSIP_CONF.getParent());
            try (ServerSocket s = new ServerSocket(0)) {
                MONGO_PORT = s.getLocalPort();
            }
            MONGO = new JMongoStandIn(MONGO_PORT);
            MONGO.start();
            AMI = new JAsteriskAmiStandIn(0, "pbxadmin", "amisecret");
            AMI.start();
            System.setProperty("AMI_HOST", "127.0.0.1");
            System.setProperty("AMI_PORT", String.valueOf(AMI.getPort()));
            System.setProperty("AMI_PASSWORD", "amisecret");
            CDR = new JAppHostCdrStandIn(0, Set.of("rec"));
            CDR.start();
            int smtpPort;
            try (ServerSocket s = new ServerSocket(0)) {
                smtpPort = s.getLocalPort();
            }
            SMTP = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            SMTP.start();
            Path mail = Files.createTempFile("record-mail", ".properties");
            Files.writeString(mail, "smtp.host=127.0.0.1\nsmtp.port=" + smtpPort + "\nmail.from=gravador@hotel.example\niphost.alias=Hotel Teste\n");
            System.setProperty("APPHOST_MAIL_SETTINGS", mail.toString());
            DEVICES = new JDeviceStandIn(0);
            CHIPWAY = DEVICES.addDevice("CHIPWAY", 0);
            CONVERTE = DEVICES.addDevice("CONVERTE", 0);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("spring.data.mongodb.uri", () -> "mongodb://recordingUser:%3CMONGO_PASSWORD%3E@127.0.0.1:" + MONGO_PORT
                + "/recording?authSource=recording&authMechanism=SCRAM-SHA-1");
        registry.add("spring.datasource.url", () -> "jdbc:mariadb://localhost:3306/record_test?createDatabaseIfNotExist=true");
        registry.add("spring.jpa.hibernate.ddl-auto", () -> "create-drop");
        registry.add("apphost.cdr.server", () -> "http://localhost:" + CDR.getPort());
        registry.add("record.onceta.address", () -> "127.0.0.1");
        registry.add("record.onceta.port", () -> DEVICES.getDiscoveryPort());
    }

    @LocalServerPort
    int port;

    @Autowired
    Scheduler scheduler;

    @Autowired
    ConfigurableApplicationContext context;

    /** The AGI scripts reach the beans through JMain.ctx, which main() sets in a real start. */
    @BeforeEach
    void agiContext() {
        JMain.ctx = context;
    }

    final HttpClient http = HttpClient.newHttpClient();
    final ObjectMapper mapper = new ObjectMapper();

    HttpResponse<String> call(String method, String path, String token, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/v1" + path))
                .timeout(Duration.ofSeconds(20))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (json != null) {
            b.header("Content-Type", json.startsWith("{") || json.startsWith("[") ? "application/json" : "text/plain");
        }
        if (token != null) {
            b.header("Authorization", "Bearer " + token);
        }
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    JsonNode json(HttpResponse<String> res) throws IOException {
        return mapper.readTree(res.body());
    }

    String login(String email) throws Exception {
        HttpResponse<String> res = call("POST", "/login", null, "{\"login\":\"" + email + "\",\"password\":\"segredo\"}");
        assertEquals(200, res.statusCode(), res.body());
        return json(res).at("/token/token").asText();
    }

    int saveOne(String token, String path, String item) throws Exception {
        HttpResponse<String> res = call("POST", path, token, "{\"list\":[" + item + "]}");
        assertEquals(200, res.statusCode(), res.body());
        JsonNode body = json(res);
        return (body.has("data") ? body.get("data") : body).get(0).get("id").asInt();
    }
}
