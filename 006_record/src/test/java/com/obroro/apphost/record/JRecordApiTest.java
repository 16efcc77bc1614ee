package com.obroro.apphost.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The configuration API of 006: sign-in, routes and pjsip generation, status, tags, extensions
 * not recorded, public tokens and settings.
 */
class JRecordApiTest extends ARecordTest {

    @Test
    void signInRefreshAndBearer() throws Exception {
        String token = login("admin@hotel.example");
        HttpResponse<String> refresh = call("POST", "/refresh-token", null, token);
        assertEquals(200, refresh.statusCode());
        assertEquals("admin@hotel.example", json(refresh).at("/user/email").asText());

        assertEquals(200, call("GET", "/routes", token, null).statusCode());
        assertEquals(403, call("GET", "/routes", null, null).statusCode());
        assertEquals(403, call("GET", "/routes", "not-a-token", null).statusCode());
        assertEquals(401, call("POST", "/login", null, "{\"login\":\"admin@hotel.example\",\"password\":\"errada\"}").statusCode());
        assertEquals(403, call("POST", "/login", null, "{\"login\":\"sem.acesso@hotel.example\",\"password\":\"segredo\"}").statusCode());
        assertEquals(401, call("POST", "/refresh-token", null, "not-a-token").statusCode());
    }

    @Test
    void routesGroupsBindsAndDeletes() throws Exception {
        String t = login("admin@hotel.example");
        saveOne(t, "/sip-port/pbx", "{\"ip\":\"203.0.113.10\",\"localIp\":\"192.168.0.0/24\",\"port\":5060}");
        int pbx = saveOne(t, "/trunk/pbx", "{\"localIp\":\"192.168.0.20\",\"user\":\"pbx-r\",\"password\":\"s1\",\"sessionTimer\":\"YES\",\"sendCidNum\":true,\"digitTakeLine\":\"0\"}");
        int group = saveOne(t, "/trunk/group", "{\"name\":\"grupo-r\",\"type\":\"CHIPWAY\"}");
        saveOne(t, "/trunk/chipway", "{\"user\":\"chip-r\",\"password\":\"c1\",\"ip\":\"192.168.0.30\",\"port\":5060,\"expirationTime\":120,\"group\":{\"id\":" + group + "},\"connectionType\":\"CLIENT\"}");
        saveOne(t, "/trunk/gateway", "{\"user\":\"conv-r\",\"password\":\"g1\",\"ip\":\"192.168.0.40\",\"port\":5060,\"expirationTime\":120,\"type\":\"CONVERTE\",\"connectionType\":\"SERVER\"}");
        int voip = saveOne(t, "/trunk/voip", "{\"user\":\"voip-r\",\"password\":\"v1\",\"ip\":\"198.51.100.7\",\"port\":5060,\"qualifyFrequency\":\"30\"}");
        saveOne(t, "/trunk/sip-trunk", "{\"user\":\"trunk-r\",\"ip\":\"carrier.example\",\"localIp\":\"198.51.100.8\",\"port\":5060}");
        saveOne(t, "/incoming", "{\"ip\":\"192.168.0.20\",\"port\":5060,\"connectionType\":\"SERVER\"}");
        assertEquals("PBX_IN", json(call("GET", "/incoming", t, null)).at("/data/type").asText());

        String listed = call("GET", "/routes?types=CHIPWAY&types=CONVERTE", t, null).body();
        assertTrue(listed.contains("\"chip-r\"") && listed.contains("\"conv-r\""), listed);
        assertFalse(listed.contains("\"voip-r\""), listed);

        HttpResponse<String> twice = call("POST", "/trunk/voip", t, "{\"list\":[{\"user\":\"voip-r\",\"password\":\"v\",\"ip\":\"198.51.100.9\",\"port\":5060,\"qualifyFrequency\":\"30\"}]}");
        assertEquals(500, twice.statusCode());
        assertEquals(500, call("POST", "/trunk/voip", t, "{\"list\":[{\"user\":\"voip-n\",\"password\":\"v\",\"ip\":\"198.51.100.10\",\"port\":5060,\"qualifyFrequency\":\"30\"},"
                + "{\"user\":\"voip-r\",\"password\":\"v\",\"ip\":\"198.51.100.9\",\"port\":5060,\"qualifyFrequency\":\"30\"}]}").statusCode());
        String voips = call("GET", "/routes?types=VOIP", t, null).body();
        assertTrue(voips.contains("\"voip-r\"") && !voips.contains("\"voip-n\""), voips);

        JsonNode groups = json(call("GET", "/trunk/group?type=CHIPWAY", t, null)).get("data");
        assertEquals("chip-r", groups.findValue("jasteriskRouteList").get(0).get("user").asText());
        assertEquals(500, call("DELETE", "/trunk/group?id=" + group, t, null).statusCode());

        assertEquals(200, call("POST", "/bind", t, "{\"id\":" + pbx + ",\"type\":\"PBX\",\"parent\":" + voip + "}").statusCode());
        assertTrue(call("GET", "/bind", t, null).body().contains("\"pbx-r\""));
        assertEquals(200, call("DELETE", "/routes?id=" + voip, t, null).statusCode());
        JsonNode pbxAfter = json(call("GET", "/routes/" + pbx, t, null)).get("data");
        assertTrue(pbxAfter.get("asteriskRouteParent").isNull());
        assertTrue(json(call("GET", "/routes/" + voip, t, null)).get("data").isNull());
    }

    @Test
    void generateWritesPjsipAndReloadsThroughAmi() throws Exception {
        String t = login("admin@hotel.example");
        saveOne(t, "/trunk/voip", "{\"user\":\"voip-g\",\"password\":\"v1\",\"ip\":\"198.51.100.17\",\"port\":5070,\"qualifyFrequency\":\"45\"}");
        AMI.setRegistration("voip-g_reg/sip:voip-g@198.51.100.17:5070", "Registered");
        int reloads = (int) AMI.getCommands().stream().filter("core reload"::equals).count();

        assertEquals(200, call("POST", "/generate", t, null).statusCode());

        String conf = Files.readString(PJSIP_CONF);
        assertTrue(conf.contains("[voip-g_reg](basic-reg)\nserver_uri=sip:voip-g@198.51.100.17:5070"), conf);
        assertTrue(conf.contains("qualify_frequency=45"), conf);
        assertEquals(reloads + 1, AMI.getCommands().stream().filter("core reload"::equals).count());
        assertEquals("false", call("GET", "/has-update", t, null).body());
        assertTrue(call("GET", "/trunk/voip", t, null).body().contains("\"status\":\"Registered\""));

        assertEquals(200, call("POST", "/send-register", t, "voip-g").statusCode());
        assertTrue(AMI.getCommands().contains("pjsip send register voip-g_reg"));
    }

    @Test
    void converteRoutesOfTheOlderApiAndRoutesGenerate() throws Exception {
        String t = login("admin@hotel.example");
        String route = "[{\"user\":\"conv-o\",\"password\":\"o1\",\"ip\":\"192.168.0.41\",\"port\":5061}]";
        HttpResponse<String> saved = call("POST", "/routes/converte", t, route);
        assertEquals(200, saved.statusCode());
        int id = json(saved).at("/data/0/id").asInt();
        JsonNode found = json(call("GET", "/routes/converte/" + id, t, null)).get("data");
        assertEquals("CONVERTE", found.get("type").asText());
        assertEquals("192.168.0.41", found.get("localIp").asText());
        assertTrue(call("GET", "/routes/converte", t, null).body().contains("\"conv-o\""));
        assertEquals(500, call("POST", "/routes/converte", t, route).statusCode());

        assertEquals(200, call("POST", "/routes/generate", t, null).statusCode());
        assertTrue(Files.readString(PJSIP_CONF).contains("contact=sip:conv-o@192.168.0.41:5061"));

        assertEquals(200, call("DELETE", "/routes/converte?id=" + id, t, null).statusCode());
        assertTrue(json(call("GET", "/routes/converte/" + id, t, null)).get("data").isNull());
    }

    @Test
    void statusHasUpdateAndSse() throws Exception {
        String t = login("admin@hotel.example");
        JsonNode status = json(call("GET", "/status", null, null));
        assertEquals("ok", status.get("status").asText());
        assertEquals("1.0.0", status.get("version").asText());
        int route = saveOne(t, "/trunk/sip-trunk", "{\"user\":\"trunk-s\",\"ip\":\"carrier.example\",\"localIp\":\"198.51.100.28\",\"port\":5060}");
        assertEquals("true", call("GET", "/has-update", t, null).body());

        HttpRequest sse = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/v1/sse"))
                .header("Authorization", "Bearer " + t).build();
        CompletableFuture<HttpResponse<Stream<String>>> events = http.sendAsync(sse, HttpResponse.BodyHandlers.ofLines());
        long end = System.currentTimeMillis() + 15000;
        while (!events.isDone() && System.currentTimeMillis() < end) {
            call("DELETE", "/bind?id=" + route, t, null);
            Thread.sleep(300);
        }
        HttpResponse<Stream<String>> res = events.get(1, TimeUnit.SECONDS);
        assertEquals(200, res.statusCode());
        assertEquals("data:true", res.body().filter(l -> l.startsWith("data:")).findFirst().orElse(null));
    }

    @Test
    void allTagsFromSignInService() throws Exception {
        String t = login("admin@hotel.example");
        String tags = "";
        for (int i = 0; i < 50 && !tags.contains("recepcao"); i++) {
            tags = call("GET", "/all-tags", t, null).body();
            Thread.sleep(100);
        }
        assertTrue(tags.contains("\"name\":\"recepcao\"") && tags.contains("\"name\":\"vip\""), tags);
    }

    @Test
    void extensionsNotRecorded() throws Exception {
        String t = login("admin@hotel.example");
        int id = saveOne(t, "/extension", "{\"extension\":\"2901\",\"participant\":true}");
        HttpResponse<String> again = call("POST", "/extension", t, "{\"list\":[{\"extension\":\"2901\",\"participant\":false}]}");
        assertEquals(500, again.statusCode());
        assertTrue(again.body().contains("already exists"));
        assertTrue(call("GET", "/extensions", t, null).body().contains("\"2901\""));
        assertEquals(200, call("DELETE", "/extension?ids=" + id, t, null).statusCode());
        assertFalse(call("GET", "/extensions", t, null).body().contains("\"2901\""));
        assertEquals(500, call("DELETE", "/extension?ids=" + id, t, null).statusCode());
    }

    @Test
    void publicAccessTokens() throws Exception {
        String t = login("admin@hotel.example");
        HttpResponse<String> created = call("POST", "/public-access-token", t, "painel");
        assertEquals(200, created.statusCode());
        String value = json(created).get("value").asText();
        assertEquals(25, value.length());
        assertTrue(call("GET", "/public-access-token", t, null).body().contains(value));

        assertEquals(200, call("GET", "/has-update", value, null).statusCode());
        assertEquals(200, call("DELETE", "/public-access-token?name=painel", t, null).statusCode());
        assertEquals(403, call("GET", "/has-update", value, null).statusCode());
    }

    @Test
    void bannedTagsAndCleanRecordingSchedule() throws Exception {
        String t = login("admin@hotel.example");
        try {
            assertEquals(200, call("PUT", "/config/banned", t, "[\"vip\"]").statusCode());
            assertEquals("[\"vip\"]", call("GET", "/config/banned", t, null).body());
            assertEquals(403, call("POST", "/login", null, "{\"login\":\"vip@hotel.example\",\"password\":\"segredo\"}").statusCode());
        } finally {
            call("PUT", "/config/banned", t, "[]");
        }
        assertEquals(200, call("POST", "/login", null, "{\"login\":\"vip@hotel.example\",\"password\":\"segredo\"}").statusCode());

        HttpResponse<String> saved = call("POST", "/config/clean-recording", t,
                "{\"automaticCleanRecording\":true,\"automaticCleanRecordingType\":\"weekly\",\"minute\":\"30\",\"hour\":\"2\",\"dayOfWeek\":\"2\",\"tolerance\":20}");
        assertEquals(200, saved.statusCode(), saved.body());
        JsonNode config = json(call("GET", "/config/clean-recording", t, null));
        assertEquals(20, config.get("tolerance").asInt());
        assertEquals("weekly", config.get("automaticCleanRecordingType").asText());
        Set<JobKey> jobs = scheduler.getJobKeys(GroupMatcher.anyGroup());
        assertEquals(1, jobs.size());
        CronTrigger trigger = (CronTrigger) scheduler.getTriggersOfJob(jobs.iterator().next()).get(0);
        assertEquals("0 30 2 ? * 2", trigger.getCronExpression());
        assertNotNull(trigger.getNextFireTime());

        assertEquals(200, call("POST", "/config/clean-recording", t, "{\"automaticCleanRecording\":false}").statusCode());
        assertTrue(scheduler.getJobKeys(GroupMatcher.anyGroup()).isEmpty());
    }
}
