/*
 * Checks end to end that REST calls on rooms, PBX call records and settings push events to STOMP
 * subscribers, and that a buffered event is delivered later. Each test connects integrator
 * sessions through the inherited integrator helper, with one queue per destination ("/events" for
 * PMS, "/events-pbx" for PBX). It then calls the HTTP API with json or form and reads the matching
 * event type from a queue with next. Properties changed during a test (FLUX PBX type, the billing
 * group rate) are set back at the end of their step so later steps and tests see the earlier
 * value.
 */
package com.obroro.apphost.hotel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.apphost.database.service.JCDRService;
import com.obroro.apphost.database.service.JWebSocketEventService;
import com.obroro.apphost.hotel.service.JWebSocketMessageScheduler;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.stomp.StompSession;

/**
 * The integrators' side: STOMP clients on /apphostWS receive the events the REST calls raise.
 */
class JStompTest extends AGuestCenterTest {

    /**
     * Called directly in the buffer test so the resend runs at once instead of on its schedule.
     */
    @Autowired
    private JWebSocketMessageScheduler resendScheduler;

    /**
     * Read to prove an event was stored while no PMS integrator was connected, and removed after
     * the resend.
     */
    @Autowired
    private JWebSocketEventService buffer;

    @Test
    void integratorsReceiveRoomPbxAndChargingEvents() throws Exception {
        // Separate queues keep the PMS and PBX destinations apart, so an assertion on one cannot
        // be satisfied by an event sent to the other.
        BlockingQueue<Map<String, Object>> pmsEvents = new LinkedBlockingQueue<>();
        BlockingQueue<Map<String, Object>> pbxEvents = new LinkedBlockingQueue<>();
        StompSession pms = integrator("Integrador PMS", "/events", pmsEvents);
        StompSession pbx = integrator("Integrador PBX", "/events-pbx", pbxEvents);
        // The session list is kept because the PBX session id is extracted from this same body
        // further down.
        String sessions = json("GET", "/api/v1/ws-sessions", null).body();
        assertTrue(sessions.contains("\"typeUser\":\"Integrador PMS\"") && sessions.contains("\"typeUser\":\"Integrador PBX\""), sessions);

        json("GET", "/api/v1/rooms/601", null);
        json("POST", "/api/v1/rooms/601/status", "{\"userCode\":\"3\",\"statusCode\":\"1\"}");
        assertEquals("1", next(pmsEvents, "ROOM_STATUS").get("statusCode"));
        json("POST", "/api/v1/rooms/601/minibar", "{\"userCode\":\"3\",\"tickets\":[{\"productCode\":\"22\",\"replacementQuantity\":1}]}");
        assertEquals("601", next(pmsEvents, "MINIBAR").get("roomNumber"));

        json("PUT", "/api/v1/properties/LOCAL_CALL_COST", "{\"value\":\"0,10\"}");
        json("PUT", "/api/v1/properties/INTERNATIONAL_CALL_COST", "{\"value\":\"2,00\"}");
        assertEquals(200, json("POST", "/api/v1/pbx/cdr",
                "{\"source\":\"601\",\"destination\":\"30611234\",\"duration\":125,\"dateStart\":\"2026-12-15 10:00:00\",\"ticketType\":\"ORIGINATED\"}").statusCode());
        // The expected 0.3 matches 125 s rounded up to three started minutes at LOCAL_CALL_COST
        // 0,10.
        Map<String, Object> charging = next(pmsEvents, "CHARGING");
        assertEquals("LOCAL", charging.get("callType"));
        assertEquals(0.3, ((Number) charging.get("cost")).doubleValue(), 0.001);
        json("POST", "/api/v1/pbx/cdr/flux",
                "{\"id\":9001,\"linkedId\":\"flux-9001\",\"source\":\"601\",\"destination\":\"0033140000000\",\"duration\":60,\"dateStart\":\"2026-12-15 10:05:00\",\"ticketType\":\"ORIGINATED\"}");
        charging = next(pmsEvents, "CHARGING");
        assertEquals("INTERNATIONAL", charging.get("callType"));
        // The expected 2.0 is 60 s, exactly one minute, at INTERNATIONAL_CALL_COST 2,00.
        assertEquals(2.0, ((Number) charging.get("cost")).doubleValue(), 0.001);
        // Confirms that the flux endpoint also stored the record under its linkedId, not only
        // raised the event.
        assertTrue(new JCDRService().readAll().stream().anyMatch(c -> "flux-9001".equals(c.getLinkedId())));
        // Sets a rate of 1,50 on GROUP_ID__4. The next international call of 61 s is then expected
        // to cost 3.0, which is two started minutes at 1,50 rather than at 2,00.
        form(signedIn(), "/settings/billing", "GROUP_ID__4=1,50");
        json("POST", "/api/v1/pbx/cdr",
                "{\"source\":\"601\",\"destination\":\"0033140000000\",\"duration\":61,\"dateStart\":\"2026-12-15 10:06:00\",\"ticketType\":\"ORIGINATED\"}");
        assertEquals(3.0, ((Number) next(pmsEvents, "CHARGING").get("cost")).doubleValue(), 0.001);
        // Clears the group rate again so the property rates apply to later calls.
        form(signedIn(), "/settings/billing", "GROUP_ID__4=");

        // The PBX check-in and check-out events below are expected only after the PBX type is set
        // to FLUX. It is restored to NONE at the end of this step.
        json("PUT", "/api/v1/properties/FLUX/type-pbx", null);
        json("GET", "/api/v1/rooms/602", null);
        json("POST", "/api/v1/pbx/extension", "{\"extensions\":[{\"extensionNumber\":\"6021\"}]}");
        // Keeps the leading numeric id of the room JSON. If the body does not start with
        // {"id":<digits>, replaceAll finds no match and returns the whole body unchanged.
        String roomId = json("GET", "/api/v1/rooms/602", null).body().replaceAll("^\\{\"id\":(\\d+).*$", "$1");
        String extId = json("GET", "/api/v1/extensions?number=6021", null).body().replaceAll("^\\[\\{\"id\":(\\d+).*$", "$1");
        form(signedIn(), "/rooms/add-extension", "roomId=" + roomId + "&extensionId=" + extId);
        json("POST", "/api/v1/rooms/602/checkin", "{\"guestName\":\"Ivo\",\"checkoutDate\":\"2030-01-01\"}");
        assertEquals("6021", next(pbxEvents, "PBX_CHECKIN").get("extension"));
        json("POST", "/api/v1/rooms/602/checkout", null);
        assertEquals("6021", next(pbxEvents, "PBX_CHECKOUT").get("extension"));
        json("PUT", "/api/v1/properties/NONE/type-pbx", null);

        // The greedy leading .* selects the last sessionId whose object, before any closing brace,
        // contains "Integrador PBX". This relies on sessionId coming before typeUser in each
        // entry.
        String id = sessions.replaceAll("^.*\"sessionId\":\"([^\"]+)\",[^}]*\"Integrador PBX\".*$", "$1");
        assertEquals(204, json("DELETE", "/api/v1/ws-sessions/" + id, null).statusCode());
        assertTrue(!json("GET", "/api/v1/ws-sessions", null).body().contains("Integrador PBX"));
        // Only the PMS session is disconnected; the PBX one was removed by the DELETE above.
        disconnect(pms);
    }

    @Test
    void eventWithoutIntegratorIsStoredAndResent() throws Exception {
        // The buffer must be enabled first, or the status change below is not expected to be
        // stored.
        json("PUT", "/api/v1/properties/PMS_BUFFER_ENABLED", "{\"value\":\"true\"}");
        // A PBX integrator is connected but no PMS one, so the ROOM_STATUS event has no PMS
        // subscriber and is expected in the buffer.
        StompSession pbx = integrator("Integrador PBX", "/events-pbx", new LinkedBlockingQueue<>());
        json("GET", "/api/v1/rooms/611", null);
        json("POST", "/api/v1/rooms/611/status", "{\"userCode\":\"4\",\"statusCode\":\"9\"}");
        assertTrue(buffer.readAllLimit().stream().anyMatch(e -> "611".equals(e.getPayload().getRoomNumber())));

        BlockingQueue<Map<String, Object>> pmsEvents = new LinkedBlockingQueue<>();
        StompSession pms = integrator("Integrador PMS", "/events", pmsEvents);
        // The PMS session must be connected before the resend, or the buffered event would again
        // find no receiver.
        resendScheduler.tryResendMessagesWithoutSession();
        Map<String, Object> status = next(pmsEvents, "ROOM_STATUS");
        assertEquals("611", status.get("roomNumber"));
        assertTrue(buffer.readAllLimit().stream().noneMatch(e -> "611".equals(e.getPayload().getRoomNumber())));
        disconnect(pms, pbx);
    }
}
