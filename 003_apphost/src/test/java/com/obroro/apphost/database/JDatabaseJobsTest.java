/*
 * Checks each database service against a live database. Every test gets its services from
 * JServiceLocator and creates its own rows, keyed by random nine-digit numbers so they do not meet
 * rows from other runs. It asserts what the service reads back and removes those rows in a finally
 * block. A test that changes a setting reads it first and hands it to restore, so the database
 * ends as it started even when an assertion fails. The country tests instead read country and
 * group rows already present and change only one cost, which they put back.
 */
package com.obroro.apphost.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JAsteriskStatus;
import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.JCountryGroup;
import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JGuestDetail;
import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JIntegrationLogServer;
import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.entity.enums.EEvent;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.apphost.commons.entity.websocket.JPBXMailboxTicket;
import com.obroro.apphost.commons.entity.websocket.JPMSConnectionStatus;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.criteria.AAlarmClockCriteria;
import com.obroro.apphost.database.criteria.AExtensionCriteria;
import com.obroro.apphost.database.criteria.AIntegrationLogCriteria;
import com.obroro.apphost.database.criteria.ARoomCriteria;
import com.obroro.apphost.database.criteria.AWebSocketMessageCriteria;
import com.obroro.apphost.database.service.JAlarmClockService;
import com.obroro.apphost.database.service.JAsteriskStatusService;
import com.obroro.apphost.database.service.JCountryGroupService;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JHostingService;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JRoomService;
import com.obroro.apphost.database.service.JWebSocketEventService;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per job of the data layer, through the services that 005 takes from JServiceLocator,
 * on the MariaDB database that JConnectionManager names. Each test works on rows it creates
 * (unique room/extension numbers) and removes them.
 */
class JDatabaseJobsTest {

    /**
     * These initializers run once for each test method, because JUnit Jupiter creates a new test
     * instance per method by default.
     */
    private final JRoomService rooms = JServiceLocator.getRoomService();
    private final JExtensionService extensions = JServiceLocator.getExtensionService();
    private final JHostingService lodgings = JServiceLocator.getLodgingService();
    private final JPropertyService properties = JServiceLocator.getPropertyService();

    /**
     * The result is always nine digits, from 100000000 to 999999998, because nextInt's upper bound
     * is exclusive. A clash with another run's rows is unlikely but not impossible.
     */
    private static String uniqueNumber() {
        return String.valueOf(ThreadLocalRandom.current().nextInt(100_000_000, 999_999_999));
    }

    /** Puts a setting back as it was before the test. */
    private void restore(JProperty before) {
        // readByName is expected to return an object even for an unset name, so the null id of the
        // saved copy, not a null object, marks a setting that had no row.
        JProperty now = properties.readByName(before.getName());
        if (before.getId() == null) {
            // The setting had no row before, so any row the test created is deleted rather than
            // saved back with a missing value.
            if (now.getId() != null) {
                properties.delete(now.getId());
            }
        } else {
            // The saved copy is written back over the current row; the first test checks that save
            // keeps a single row per name.
            properties.save(before);
        }
    }

    /**
     * Builds the lodging that checkinStoresTheLodging reads back field by field. The last name
     * contains an apostrophe to exercise quoting, JGuestDetail(2, 1) is read back as two adults
     * and one child, and checkout falls three days after checkin.
     */
    private static JHosting hosting(String reservation) {
        JHosting h = new JHosting();
        h.setGuestName("Ana");
        h.setGuestLastName("O'Neil");
        h.setCheckinDate(new DateTime(2030, 1, 2, 14, 0));
        h.setCheckoutDate(new DateTime(2030, 1, 5, 12, 0));
        h.setShared(true);
        h.setEmail("ana@example.com");
        h.setLanguage(ELanguage.ENGLISH);
        h.setGuestNumber(new JGuestDetail(2, 1));
        h.setGender("F");
        h.setReservationNumber(reservation);
        return h;
    }

    @Test
    void settingsAreSavedOncePerNameAndEveryNameHasAValue() {
        // The value is captured before the first save, so the finally block can restore it even if
        // a save fails.
        JProperty before = properties.readByName(EPropertyName.SETTINGS_DISPLAY_NAME);
        try {
            // The same name is saved twice; the getter must return the second value and the count
            // below must stay 1, so save updates by name instead of inserting.
            properties.save(JProperty.of(EPropertyName.SETTINGS_DISPLAY_NAME, "ROOM"));
            properties.save(JProperty.of(EPropertyName.SETTINGS_DISPLAY_NAME, "GUEST_NAME"));

            assertEquals("GUEST_NAME", properties.getSettingsDisplayName());
            assertEquals(1, properties.countByCriteria(JCriteria.of(
                    com.obroro.apphost.database.criteria.APropertyCriteria.NAME_EQ,
                    EPropertyName.SETTINGS_DISPLAY_NAME)));
            Map<String, String> all = properties.readAllAsMap();
            // The map has exactly one key per EPropertyName constant, keyed by the constant's name
            // as the next line shows.
            assertEquals(EPropertyName.values().length, all.size());
            assertEquals("GUEST_NAME", all.get("SETTINGS_DISPLAY_NAME"));
        } finally {
            restore(before);
        }
    }

    @Test
    void roomIsCreatedOnDemandAndFoundByNumberExtensionAndOccupation() {
        String number = uniqueNumber();
        // The first call inserts the room. The second call with the same number must return the
        // same id, not a new row.
        JRoom room = rooms.readByNumberOrCreate(number);
        JExtension extension = new JExtension(uniqueNumber());
        try {
            assertNotNull(room.getId());
            assertEquals(room.getId(), rooms.readByNumberOrCreate(number).getId());
            // save assigns the id that the finally block uses to delete the extension.
            extensions.save(extension);
            extensions.addRoom(room, extension);

            // readByCriteriaFull is the read that also carries the room's extensions, which the
            // next line inspects.
            List<JRoom> full = rooms.readByCriteriaFull(JCriteria.of(ARoomCriteria.NUMBER_EQ, number));
            assertEquals(1, full.size());
            assertEquals(extension.getExtensionNumber(), full.get(0).getExtensions().get(0).getExtensionNumber());
            assertEquals(number, rooms.readRoomByExtension(extension.getExtensionNumber()).getNumber());
            // The room is not occupied until the check-in below stores a lodging for it.
            assertFalse(rooms.readOccupiedRooms().stream().anyMatch(r -> r.getId().equals(room.getId())));

            // The reservation number embeds the room number so it cannot collide with another
            // test's lodging.
            rooms.checkin(number, hosting("R-" + number));
            assertTrue(rooms.readOccupiedRooms().stream().anyMatch(r -> r.getId().equals(room.getId())));
        } finally {
            // The id is checked because save may have thrown before assigning one.
            if (extension.getId() != null) {
                extensions.delete(extension.getId());
            }
            rooms.delete(room.getId());
        }
        // A missing room is reported as null, not as an exception.
        assertNull(rooms.readByNumber(number));
    }

    @Test
    void extensionIsSavedByNumberAttachedToARoomAndFreedAgain() {
        String number = uniqueNumber();
        JRoom room = rooms.readByNumberOrCreate(uniqueNumber());
        JExtension first = new JExtension(number);
        first.setName("Recepção");
        // Two objects with the same extension number are saved one after the other. The size-1
        // check below shows the second one updated the first row, renaming it and setting
        // elementId 7.
        try {
            extensions.save(first);
            JExtension second = new JExtension(number);
            second.setName("Quarto");
            second.setElementId(7);
            extensions.save(second);

            JCriteria byNumber = JCriteria.of(AExtensionCriteria.EXTENSION_NUMBER_EQ, number);
            List<JExtension> saved = extensions.readByCriteria(byNumber);
            assertEquals(1, saved.size());
            assertEquals("Quarto", saved.get(0).getName());
            assertEquals(7, saved.get(0).getElementId());
            // FREE_EXTENSION true together with EXTENSION_NUMBER_IN counts extensions that are
            // attached to no room. Before addRoom the new extension is counted, giving 1.
            assertEquals(1, extensions.countByCriteria(
                    JCriteria.of(AExtensionCriteria.FREE_EXTENSION, true).put(AExtensionCriteria.EXTENSION_NUMBER_IN,
                            new String[] { number })));

            extensions.addRoom(room, saved.get(0));
            assertEquals(1, extensions.readExtensionsByRoom(room.getNumber()).size());
            // Once attached to the room, the same number no longer counts as free, so the count
            // drops to 0.
            assertEquals(0, extensions.countByCriteria(byNumber.put(AExtensionCriteria.FREE_EXTENSION, true)));

            // clearRoomExtensions detaches by room id but keeps the extension row, as
            // readByExtensionNumber still finding it shows.
            extensions.clearRoomExtensions(room.getId());
            assertTrue(extensions.readExtensionsByRoom(room.getNumber()).isEmpty());
            assertNotNull(extensions.readByExtensionNumber(number));
        } finally {
            // Cleanup searches by number instead of using an id, because the row was written
            // through two different objects.
            extensions.readByCriteria(JCriteria.of(AExtensionCriteria.EXTENSION_NUMBER_EQ, number))
                    .forEach(e -> extensions.delete(e.getId()));
            rooms.delete(room.getId());
        }
    }

    @Test
    void checkinStoresTheLodgingAndItIsRemovedByReservation() {
        String number = uniqueNumber();
        JRoom room = rooms.readByNumberOrCreate(number);
        try {
            // checkin takes the room number, not the room object, and stores the lodging against
            // that room.
            rooms.checkin(number, hosting("R1"));

            List<JHosting> byNumber = lodgings.readHostingByRoom(number);
            assertEquals(1, byNumber.size());
            JHosting read = byNumber.get(0);
            assertEquals("O'Neil", read.getGuestLastName());
            // Times are compared as milliseconds, because Joda DateTime.equals also compares zone
            // and chronology, which a database round trip need not keep.
            assertEquals(new DateTime(2030, 1, 5, 12, 0).getMillis(), read.getCheckoutDate().getMillis());
            assertEquals(ELanguage.ENGLISH, read.getLanguage());
            assertEquals(2, read.getGuestNumber().getAdults());
            assertEquals(1, read.getGuestNumber().getChildren());
            assertTrue(read.isShared());
            // readHostingByRoom accepts either the room number or the room id; both forms must
            // find the same lodging.
            assertEquals(read.getId(), lodgings.readHostingByRoom(room.getId()).get(0).getId());
            assertEquals(read.getId(), lodgings.readByReservationNumber(number, "R1").getId());

            // A reservation number that this room does not hold deletes nothing, so deletion
            // matches both room and reservation.
            lodgings.deleteByReservationNumber(number, "R2");
            assertTrue(lodgings.existsHostingForRoom(number));
            lodgings.deleteByReservationNumber(number, "R1");
            assertFalse(lodgings.existsHostingForRoom(number));
        } finally {
            rooms.delete(room.getId());
        }
    }

    @Test
    void alarmIsRegisteredForTheRoomAndFoundByRoomTimeAndStatus() {
        JAlarmClockService alarms = JServiceLocator.getAlarmClockService();
        String number = uniqueNumber();
        // The time is cut to whole seconds so that existsAlarm and the millisecond comparison
        // below meet the stored value exactly.
        DateTime at = DateTime.now().plusDays(1).withMillisOfSecond(0);
        JAlarmClock alarm = new JAlarmClock();
        alarm.setDateTime(at);
        alarm.setStatus(EAlarmStatus.SCHEDULED);
        try {
            // The room number was never created, yet the alarm is read back with a room of that
            // number; the finally block deletes whatever room is left.
            rooms.registerNewAlarm(number, alarm);

            assertTrue(alarms.existsAlarm(number, at));
            // existsAlarm matches the exact time, so the same day one minute later finds nothing.
            assertFalse(alarms.existsAlarm(number, at.plusMinutes(1)));
            // registerNewAlarm sets the id on the object passed in, which readById then uses.
            JAlarmClock read = alarms.readById(alarm.getId());
            assertEquals(number, read.getRoom().getNumber());
            assertEquals(at.getMillis(), read.getDateTime().getMillis());

            read.setStatus(EAlarmStatus.CANCELED);
            alarms.update(read);
            JCriteria canceled = JCriteria.of(AAlarmClockCriteria.ROOM_NUMBER_EQ, number)
                    .put(AAlarmClockCriteria.STATUS_EQ, EAlarmStatus.CANCELED);
            assertEquals(1, alarms.readByCriteria(canceled).size());
            // readAllAlarms ignores status, so the canceled alarm still counts as 1.
            assertEquals(1, alarms.readAllAlarms(number).size());
        } finally {
            JRoom room = rooms.readByNumber(number);
            if (room != null) {
                rooms.delete(room.getId());
            }
        }
        // The one-argument existsAlarm looks at any time. It is false once the room is deleted,
        // although the alarm itself was never deleted.
        assertFalse(alarms.existsAlarm(number));
    }

    @Test
    void roomStatusPromptsAreLoadedFromTheDefaultsAndDeletedWithTheirFile(@TempDir Path sounds) throws Exception {
        JAsteriskStatusService statuses = JServiceLocator.getAsteriskStatusService();
        JProperty before = properties.readByName(EPropertyName.ASTERISK_SOUNDS_DIR);
        // The six-digit code prefixes the file name. Loading splits "code_description", so with
        // code 123456 the file 123456_limpeza.sln becomes status 123456 with description
        // "limpeza.sln".
        int code = ThreadLocalRandom.current().nextInt(100_000, 999_999);
        String fileName = code + "_limpeza.sln";
        byte[] audio = { 1, 2, 3, 4 };
        try {
            // The sounds directory is pointed at the JUnit temporary directory; the default and
            // installed prompt directories are then resolved from this setting.
            properties.save(JProperty.of(EPropertyName.ASTERISK_SOUNDS_DIR, sounds.toString()));
            Path defaults = Files.createDirectories(
                    properties.getDefaultHotelUraDir(ELanguage.PORTUGUESE, EPMS.CMNET));
            Files.write(defaults.resolve(fileName), audio);
            // The menu prompt must exist under this name in the defaults directory before
            // loadDefaultStatusMenuFile runs.
            Files.write(defaults.resolve("status_menu.sln"), audio);

            statuses.loadDefaultStatusFiles(ELanguage.PORTUGUESE, EPMS.CMNET);
            statuses.loadDefaultStatusMenuFile(ELanguage.PORTUGUESE, EPMS.CMNET);

            JAsteriskStatus status = statuses.readByStatusCodeAndLanguage(code, ELanguage.PORTUGUESE);
            assertEquals("limpeza.sln", status.getDescription());
            // Loading for Portuguese creates no row for English.
            assertNull(statuses.readByStatusCodeAndLanguage(code, ELanguage.ENGLISH));
            Path installed = properties.getHotelUraDir(ELanguage.PORTUGUESE).resolve(fileName);
            // The prompt is copied into the hotel URA directory byte for byte.
            assertArrayEquals(audio, Files.readAllBytes(installed));
            assertTrue(statuses.existsStatusMenuFile(ELanguage.PORTUGUESE));

            statuses.delete(status.getId());
            // Deleting the status also removes its installed audio file.
            assertFalse(Files.exists(installed));
            assertNull(statuses.readById(status.getId()));
        } finally {
            // The row is looked up again by code, because the delete in the try block may not have
            // run.
            JAsteriskStatus left = statuses.readByStatusCodeAndLanguage(code, ELanguage.PORTUGUESE);
            if (left != null) {
                statuses.delete(left.getId());
            }
            restore(before);
        }
    }

    @Test
    void cdrIsStoredAndReadBack() {
        com.obroro.apphost.database.service.JCDRService cdrs = JServiceLocator.getCDRService();
        JCDR cdr = new JCDR();
        // The random suffix keeps this linked id apart from other rows.
        cdr.setLinkedId("1700000000." + uniqueNumber());
        // The 400 ms part checks that milliseconds survive storage, since the comparison below is
        // in milliseconds.
        cdr.setDateTime(new DateTime(2030, 3, 4, 10, 20, 30, 400));
        cdr.setSource("201");
        cdr.setDestination("005521999990000");
        cdr.setTicketType(ETicketType.ORIGINATED);
        cdr.setStatus("ANSWERED");
        cdr.setDuration(42);
        try {
            cdrs.create(cdr);
            JCDR read = cdrs.readById(cdr.getId());
            assertEquals(cdr.getLinkedId(), read.getLinkedId());
            assertEquals(cdr.getDateTime().getMillis(), read.getDateTime().getMillis());
            assertEquals(ETicketType.ORIGINATED, read.getTicketType());
            // The leading zeros must survive, which holds only if the destination is stored as
            // text.
            assertEquals("005521999990000", read.getDestination());
            assertEquals(42, read.getDuration());
        } finally {
            if (cdr.getId() != null) {
                cdrs.delete(cdr.getId());
            }
        }
    }

    @Test
    void integrationEventsAreLoggedFilteredAndPurgedByDate() {
        JIntegrationLogService logs = JServiceLocator.getIntegrationLogService();
        String room = uniqueNumber();
        JCriteria ofRoom = JCriteria.of(AIntegrationLogCriteria.ROOM_EQ, room);
        try {
            // info takes the event type first, whereas error takes it last, after protocol,
            // message and room.
            logs.info(EIntegrationLog.CHECKIN, "check-in", room);
            logs.error("CMNET", "sem \"resposta\"", room, EIntegrationLog.CHECKOUT);

            assertEquals(2, logs.countByCriteria(ofRoom));
            List<JIntegrationLogServer> errors = logs.readByCriteria(
                    JCriteria.of(AIntegrationLogCriteria.ROOM_EQ, room).put(AIntegrationLogCriteria.LEVEL_EQ, ELevel.ERROR));
            assertEquals(1, errors.size());
            // error stores its message as JSON with protocol and error_msg keys; the embedded
            // quotes check that they are escaped.
            JsonObject msg = new Gson().fromJson(errors.get(0).getMessage(), JsonObject.class);
            assertEquals("CMNET", msg.get("protocol").getAsString());
            assertEquals("sem \"resposta\"", msg.get("error_msg").getAsString());
            assertEquals(EIntegrationLog.CHECKOUT, errors.get(0).getTypeEvent());
            // A window of five minutes either side of now covers both rows just written.
            assertEquals(2, logs.countByCriteria(JCriteria.of(AIntegrationLogCriteria.ROOM_EQ, room)
                    .put(AIntegrationLogCriteria.DATE_TIME_GE, DateTime.now().minusMinutes(5))
                    .put(AIntegrationLogCriteria.DATE_TIME_LE, DateTime.now().plusMinutes(5))));

            // Moved to a day long past, so that the purge touches no other rows.
            DateTime old = new DateTime(1990, 1, 1, 10, 0);
            // Each row is rewritten with the past date through update, so the purge below finds
            // them.
            logs.readByCriteria(ofRoom).forEach(l -> {
                l.setDateEvent(old);
                logs.update(l);
            });
            // Rows strictly before the cut are removed. The cut is the midnight after the old
            // date, so both rows fall before it.
            logs.deleteByDateEventLT(old.plusDays(1).withTimeAtStartOfDay());
            assertEquals(0, logs.countByCriteria(ofRoom));
        } finally {
            // Cleanup only matters if an assertion failed before the purge.
            logs.readByCriteria(ofRoom).forEach(l -> logs.delete(l.getId()));
        }
    }

    @Test
    void bufferedWebSocketEventsKeepTheirPayloadAndAreDeleted() {
        JWebSocketEventService buffer = JServiceLocator.getWebSocketEventService();
        String session = "h003-" + uniqueNumber();
        JCriteria ofSession = JCriteria.of(AWebSocketMessageCriteria.SESSION_ID_EQ, session);
        JExtension extension = new JExtension(uniqueNumber());
        JWebSocketEvent mailbox = JWebSocketEvent.mailboxEvent(extension, 3);
        mailbox.setSessionId(session);
        JWebSocketEvent connection = JWebSocketEvent.pmsConnectionEvent(true);
        connection.setSessionId(session);
        // The connection event gets a timestamp one higher so that deleteBuffer with the mailbox
        // timestamp removes only the mailbox event, leaving a count of 1.
        connection.setTimestamp(mailbox.getTimestamp() + 1);
        try {
            buffer.create(mailbox);
            buffer.create(connection);

            // toMap throws on a duplicate key; each event name appears once in this session.
            Map<EEvent, JWebSocketEvent> read = buffer.readByCriteria(ofSession).stream()
                    .collect(Collectors.toMap(JWebSocketEvent::getName, e -> e));
            // The payload comes back as the typed class for each event name, so it can be cast
            // directly.
            assertTrue(((JPMSConnectionStatus) read.get(EEvent.PMS_CONNECTION).getPayload()).isConnected());
            JWebSocketEvent readMailbox = read.get(EEvent.PBX_MAILBOX);
            assertEquals(3, ((JPBXMailboxTicket) readMailbox.getPayload()).getNewMessages());
            assertEquals(mailbox.getTimestamp(), readMailbox.getTimestamp());
            // The cut 005's JPBXEmmiter makes to read the mailbox ticket out of the payload.
            String json = readMailbox.getPayloadAsJson();
            // The cut runs from the first {"exten to the character before the last, which drops
            // one closing brace. It keeps only the nested ticket object, which Gson then parses
            // alone.
            JPBXMailboxTicket cut = new Gson().fromJson(json.substring(json.indexOf("{\"exten"), json.length() - 1),
                    JPBXMailboxTicket.class);
            assertEquals(extension.getExtensionNumber(), cut.getExtension().getExtensionNumber());

            // deleteBuffer matches the timestamp within the session.
            buffer.deleteBuffer(mailbox.getTimestamp(), session);
            assertEquals(1, buffer.countByCriteria(ofSession));
            // This deletion takes only event names, with no session, so it is checked here through
            // this session's count.
            buffer.deleteBufferAllByTypeEvent(List.of(EEvent.PMS_CONNECTION.toString()));
            assertEquals(0, buffer.countByCriteria(ofSession));
        } finally {
            buffer.readByCriteria(ofSession).forEach(e -> buffer.delete(e.getId()));
        }
    }

    @Test
    void billingFindsCountryCodesAndGroupsFromTheSeed() {
        JCountryGroupService groups = JServiceLocator.getCountryGroupService();
        com.obroro.apphost.database.service.JCountryService countries = JServiceLocator.getCountryService();

        // getCodeByCutOut returns the country code that the digits start with: "121" gives "1",
        // "552" gives "55", and "999" matches none, giving null.
        assertEquals("1", countries.getCodeByCutOut("121"));
        assertEquals("55", countries.getCodeByCutOut("552"));
        assertEquals("351", countries.getCodeByCutOut("351"));
        assertNull(countries.getCodeByCutOut("999"));

        JCountryGroup us = groups.getGroupAndCountryByCountryCode("1");
        assertEquals("América do Norte", us.getName());
        assertEquals("Estados Unidos", us.getCountries().get(0).getName());
        assertEquals("Europa", groups.getGroupAndCountryByCountryCode("351").getName());

        List<JCountryGroup> all = groups.readAllWithCountries();
        List<String> names = all.stream().map(JCountryGroup::getName).collect(Collectors.toList());
        // The groups are expected in alphabetical order by name, each loaded with its countries.
        assertEquals(List.of("África", "América Central e Caribe", "América do Norte", "América do Sul", "Ásia",
                "Europa", "Oceania"), names);
        JCountryGroup south = all.stream().filter(g -> g.getName().equals("América do Sul")).findAny().get();
        assertTrue(south.getCountries().stream().anyMatch(c -> "BR".equals(c.getAbbreviation())));

        // The current cost is kept so the finally block can put it back.
        BigDecimal before = south.getCost();
        try {
            // The cost is passed as text with a decimal comma; "1,25" is stored as 1.25.
            groups.updateCostById("1,25", south.getId());
            assertEquals(new BigDecimal("1.25"), groups.readById(south.getId()).getCost());
            assertFalse(groups.allGroupsCostsAreNull());
        } finally {
            // toPlainString avoids exponent notation; an empty string is sent when the cost was
            // null.
            groups.updateCostById(before == null ? "" : before.toPlainString(), south.getId());
        }
    }
}
