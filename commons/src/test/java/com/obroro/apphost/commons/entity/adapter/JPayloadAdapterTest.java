/*
 * Checks that JPayloadAdapter, registered for the base type, writes each ticket with enough type
 * information to read it back as the same subclass, and that its JSON keeps a shape a plain Gson
 * can cut apart. The first test round-trips an alarm ticket and rejects an unknown type name. The
 * second serialises a mailbox ticket and parses only the data object cut out of it.
 */
package com.obroro.apphost.commons.entity.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.entity.websocket.JAlarmClockTicket;
import com.obroro.apphost.commons.entity.websocket.JBaseTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXMailboxTicket;

import org.junit.jupiter.api.Test;

/**
 * The adapter as JWebSocketEvent registers it: for the declared type JBaseTicket.
 */
class JPayloadAdapterTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(JBaseTicket.class, new JPayloadAdapter()).create();

    @Test
    void roundTripKeepsTicketClassAndFields() {
        JAlarmClockTicket ticket = new JAlarmClockTicket("101", "2030-05-06T07:30:00.000-03:00", EAlarmStatus.BUSY);

        // Serialising against JBaseTicket.class rather than the runtime class is what sends the
        // write through the registered adapter.
        String json = gson.toJson(ticket, JBaseTicket.class);
        JBaseTicket back = gson.fromJson(json, JBaseTicket.class);

        assertTrue(back instanceof JAlarmClockTicket, json);
        JAlarmClockTicket alarm = (JAlarmClockTicket) back;
        assertEquals("101", alarm.getRoomNumber());
        assertEquals("2030-05-06T07:30:00.000-03:00", alarm.getDateTime());
        assertEquals(EAlarmStatus.BUSY, alarm.getStatus());

        // The wrapper carries the class name under type and the fields under data; a name with no
        // known ticket class must fail with JsonParseException rather than give null.
        assertThrows(JsonParseException.class,
                () -> gson.fromJson("{\"type\":\"JUnknownTicket\",\"data\":{}}", JBaseTicket.class));
    }

    /**
     * 005's JPBXEmmiter cuts the mailbox ticket out of the payload text from {"exten up to the
     * last character, and parses it with a plain Gson.
     */
    @Test
    void mailboxTicketSurvivesTheEmitterCut() {
        JExtension extension = new JExtension("2001");
        extension.setEmail("guest@hotel.com");
        String json = gson.toJson(new JPBXMailboxTicket(extension, 3), JBaseTicket.class);

        // The cut starts at the data object, whose first field must be extension, and drops the
        // wrapper's final closing brace, which leaves the inner object on its own.
        String cut = json.substring(json.indexOf("{\"exten"), json.length() - 1);
        JPBXMailboxTicket mailbox = new Gson().fromJson(cut, JPBXMailboxTicket.class);

        assertEquals("2001", mailbox.getExtension().getExtensionNumber());
        assertEquals(3, mailbox.getNewMessages());
    }
}
