package com.obroro.apphost.hotel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/**
 * The REST API under /guestcenter/api/v1 as the PMS and PBX integrators call it.
 */
class JRestApiTest extends AGuestCenterTest {

    private void assertStatus(int status, HttpResponse<String> r) {
        assertEquals(status, r.statusCode(), r.body());
    }

    @Test
    void roomsCheckinChangeAndCheckout() throws Exception {
        assertTrue(json("GET", "/api/v1/rooms/501", null).body().contains("\"number\":\"501\""));
        json("GET", "/api/v1/rooms/502", null);
        assertStatus(404, json("POST", "/api/v1/rooms/599/checkin", "{\"guestName\":\"Ninguem\"}"));
        assertStatus(202, json("POST", "/api/v1/rooms/501/checkin",
                "{\"guestName\":\"Ana\",\"language\":\"E\",\"checkoutDate\":\"2030-05-02\",\"numberReservation\":\"R501\"}"));
        assertTrue(json("GET", "/api/v1/rooms/501", null).body().contains("\"guestName\":\"Ana\""));

        assertStatus(202, json("POST", "/api/v1/rooms/501/changedata", "{\"guestName\":\"Ana Maria\",\"checkoutDate\":\"2030-05-03\",\"numberReservation\":\"R501\"}"));
        assertTrue(json("GET", "/api/v1/rooms/501", null).body().contains("\"guestName\":\"Ana Maria\""));
        assertStatus(404, json("POST", "/api/v1/rooms/502/changedata", "{\"guestName\":\"X\"}"));

        assertStatus(202, json("POST", "/api/v1/rooms/501/change?to=502&reason=ar", "{\"guestName\":\"Ana Maria\",\"numberReservation\":\"R501\"}"));
        assertTrue(json("GET", "/api/v1/rooms/502", null).body().contains("\"reservationNumber\":\"R501\""));
        assertFalse(json("GET", "/api/v1/rooms/501", null).body().contains("R501"));
        assertStatus(202, json("POST", "/api/v1/rooms/502/htngchange?to=501&reason=volta", "{\"numberReservation\":\"R501\"}"));
        assertTrue(json("GET", "/api/v1/rooms/501", null).body().contains("\"guestName\":\"Ana Maria\""));

        assertStatus(200, json("POST", "/api/v1/rooms/501/status", "{\"userCode\":\"7\",\"statusCode\":\"2\"}"));
        assertStatus(200, json("POST", "/api/v1/rooms/501/note", "{\"note\":\"toalhas\"}"));
        assertStatus(200, json("POST", "/api/v1/rooms/501/minibar", "{\"userCode\":\"7\",\"tickets\":[{\"productCode\":\"10\",\"replacementQuantity\":2}]}"));
        assertStatus(200, json("PUT", "/api/v1/rooms/501", "{\"number\":\"501\",\"floor\":\"5\",\"note\":\"vista\"}"));
        assertTrue(json("GET", "/api/v1/rooms", null).body().contains("\"number\":\"501\",\"houseKeeperStatus\":null,\"note\":\"vista\",\"floor\":\"5\""));
        assertStatus(404, json("PUT", "/api/v1/rooms/598", "{\"number\":\"598\"}"));

        assertStatus(202, json("POST", "/api/v1/rooms/501/checkout", "{\"numberReservation\":\"R501\"}"));
        assertTrue(json("GET", "/api/v1/rooms/501", null).body().contains("\"guest\":[]"));
    }

    @Test
    void sharedRoomCheckedOutWholeOnAPbx() throws Exception {
        json("PUT", "/api/v1/properties/FLUX/type-pbx", null);
        try {
            json("GET", "/api/v1/rooms/521", null);
            String guest = "{\"guestName\":\"%s\",\"checkoutDate\":\"2030-05-02\",\"shared\":true}";
            json("POST", "/api/v1/rooms/521/checkin", String.format(guest, "Ana"));
            json("POST", "/api/v1/rooms/521/checkin", String.format(guest, "Bia"));
            assertStatus(202, json("POST", "/api/v1/rooms/521/checkout", null));
            assertTrue(json("GET", "/api/v1/rooms/521", null).body().contains("\"guest\":[]"));
        } finally {
            json("PUT", "/api/v1/properties/NONE/type-pbx", null);
        }
    }

    @Test
    void alarmsCreateListAndCancel() throws Exception {
        json("GET", "/api/v1/rooms/511", null);
        String at = DateTime.now().plusHours(2).withMillisOfSecond(0).toString();
        String body = "{\"dateTime\":\"" + at + "\"}";
        assertStatus(404, json("POST", "/api/v1/rooms/511/alarms", body));
        json("POST", "/api/v1/rooms/511/checkin", "{\"guestName\":\"Rui\",\"checkoutDate\":\"2030-01-01\"}");
        assertStatus(400, json("POST", "/api/v1/rooms/511/alarms", "{\"dateTime\":\"" + DateTime.now().minusMinutes(5) + "\"}"));
        HttpResponse<String> created = json("POST", "/api/v1/rooms/511/alarms", body);
        assertStatus(201, created);
        assertTrue(created.body().contains("\"status\":\"SCHEDULED\""));
        assertStatus(409, json("POST", "/api/v1/rooms/511/alarms", body));
        assertTrue(json("GET", "/api/v1/rooms/511/alarms", null).body().contains("\"roomNumber\":\"511\",\"status\":\"SCHEDULED\""));
        HttpResponse<String> canceled = json("DELETE", "/api/v1/rooms/511/alarms", body);
        assertStatus(200, canceled);
        assertTrue(canceled.body().contains("\"status\":\"CANCELED\""));
        assertStatus(404, json("DELETE", "/api/v1/rooms/511/alarms", "{\"dateTime\":\"" + DateTime.now().plusDays(3) + "\"}"));
        json("POST", "/api/v1/rooms/511/checkout", null);
    }

    @Test
    void propertiesReadAndWrite() throws Exception {
        assertTrue(json("GET", "/api/v1/properties", null).body().contains("\"name\":\"ALARM_CODE\""));
        assertTrue(json("GET", "/api/v1/properties/keys", null).body().contains("\"SETTINGS_DISPLAY_NAME\""));
        assertStatus(204, json("PUT", "/api/v1/properties/ALARM_CODE", "{\"value\":\"*77\"}"));
        assertTrue(json("GET", "/api/v1/properties/ALARM_CODE", null).body().contains("\"value\":\"*77\""));
        assertStatus(400, json("GET", "/api/v1/properties/NAO_EXISTE", null));
        assertTrue(json("PUT", "/api/v1/properties/MICROS/type-pms", null).body().contains("Tipo PMS atualizado no servidor!"));
        assertTrue(json("GET", "/api/v1/properties/PMS", null).body().contains("\"value\":\"MICROS\""));
        assertTrue(json("PUT", "/api/v1/properties/ISION/type-pbx", null).body().contains("Tipo PBX atualizado no servidor!"));
        assertTrue(json("GET", "/api/v1/properties/PBX_TYPE", null).body().contains("\"value\":\"ISION\""));
        assertStatus(200, json("POST", "/api/v1/properties/NUMBER/display", null));
        assertTrue(json("GET", "/api/v1/properties/SETTINGS_DISPLAY_NAME", null).body().contains("\"value\":\"NUMBER\""));
        assertStatus(204, json("PUT", "/api/v1/properties/PMS_IS_CONNECTED_INTO_INTEGRATOR", "{\"value\":\"true\"}"));
        json("PUT", "/api/v1/properties/NONE/type-pms", null);
        json("PUT", "/api/v1/properties/NONE/type-pbx", null);
    }
}
