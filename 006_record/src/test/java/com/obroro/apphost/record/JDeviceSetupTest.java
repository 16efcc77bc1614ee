package com.obroro.apphost.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.ServerSocket;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Chipway and Converte setup through the device stand-in: discovery list, reading the current
 * settings and applying new ones.
 */
class JDeviceSetupTest extends ARecordTest {

    private JsonNode list(String token, String kind) throws Exception {
        JsonNode data = null;
        for (int i = 0; i < 50; i++) {
            data = json(call("GET", "/" + kind + "/list", token, null)).get("data");
            if (data.size() > 0) {
                break;
            }
            Thread.sleep(100);
        }
        return data;
    }

    @Test
    void chipwayListReadAndApply() throws Exception {
        String t = login("admin@hotel.example");
        JsonNode found = list(t, "chipway");
        assertEquals(1, found.size());
        String ip = found.get(0).get("ip").asText();
        assertEquals("127.0.0.1:" + CHIPWAY.getPort(), ip);
        assertEquals(CHIPWAY.getSettings().get("serialNumber"), found.get(0).get("serialNumber").asText());

        JsonNode db = json(call("GET", "/chipway/config/" + ip, t, null)).get("data");
        assertEquals(CHIPWAY.getSettings().get("macAddr"), db.get("macAddr").asText());
        assertEquals("", db.get("sipHost").asText());

        int reboots = CHIPWAY.getReboots();
        HttpResponse<String> applied = call("POST", "/chipway/config", t, "{\"ip\":\"" + ip + "\",\"reboot\":true,"
                + "\"database\":{\"sipHost\":\"192.168.0.10\",\"sipName\":\"chip-d\",\"ipAddress\":\"192.168.0.31\"}}");
        assertEquals(200, applied.statusCode(), applied.body());
        assertEquals("192.168.0.10", CHIPWAY.getSettings().get("sipHost"));
        assertEquals("192.168.0.31", CHIPWAY.getSettings().get("ipAddress"));
        assertEquals(reboots + 1, CHIPWAY.getReboots());
    }

    @Test
    void converteListReadAndApply() throws Exception {
        String t = login("admin@hotel.example");
        JsonNode found = list(t, "converte");
        assertEquals("CONVERTE", found.get(0).get("type").asText());
        String ip = found.get(0).get("ip").asText();
        assertEquals(CONVERTE.getSettings().get("serialNumber"), json(call("GET", "/converte/config/" + ip, t, null)).at("/data/serialNumber").asText());

        int reboots = CONVERTE.getReboots();
        HttpResponse<String> applied = call("POST", "/converte/config", t, "{\"ip\":\"" + ip + "\",\"reboot\":false,"
                + "\"database\":{\"sipServerPort\":\"5062\"}}");
        assertEquals(200, applied.statusCode(), applied.body());
        assertEquals("5062", CONVERTE.getSettings().get("sipServerPort"));
        assertEquals(reboots, CONVERTE.getReboots());
    }

    @Test
    void unreachableDeviceAnswersTheError() throws Exception {
        String t = login("admin@hotel.example");
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        HttpResponse<String> res = call("GET", "/chipway/config/127.0.0.1:" + closed, t, null);
        assertEquals(500, res.statusCode());
        assertTrue(res.body().contains("Não foi possível conectar ao dispositivo 127.0.0.1:" + closed), res.body());
        HttpResponse<String> post = call("POST", "/converte/config", t, "{\"ip\":\"127.0.0.1:" + closed + "\",\"database\":{}}");
        assertEquals(500, post.statusCode());
        assertTrue(call("POST", "/chipway/config", t, "{\"reboot\":true}").body().contains("O ip do chipway é obrigatório"));
    }
}
