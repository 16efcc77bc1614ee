/*
 * Checks the hotel module's Asterisk integration from outside. It sets properties, rooms and
 * alarms through the JSON API, reads the AMI actions and commands the server sent, injects AMI
 * events, and calls FastAGI scripts with a JAsteriskAgiCaller that presses keys and records the
 * commands and variables it gets back. Wake-up alarm checks follow a fixed order: alarm creates
 * the alarm, originate waits for its call, hangup ends that call with a channel state, and status
 * polls the stored result. roomWithGuest prepares a room with its own extension and a checked-in
 * guest, and every test that checks a guest in checks them out again before it ends.
 */
package com.obroro.apphost.hotel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.database.JServiceLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.messaging.simp.stomp.StompSession;

import stubs.hosts.JAsteriskAgiCaller;

/**
 * The Asterisk side: AMI towards the AMI stand-in, the FastAGI scripts called by the AGI caller
 * stand-in, wake-up alarms and voicemail.
 */
class JAsteriskTest extends AGuestCenterTest {

    /** Waits for the Originate of the wake-up call of that alarm; returns its action. */
    private static Map<String, String> originate(Long alarmId) throws InterruptedException {
        // Polls up to 400 times at 100 ms, about 40 s, because the Originate appears only once the
        // server fires the alarm.
        for (int i = 0; i < 400; i++) {
            for (Map<String, String> a : AMI.getActions()) {
                // The alarm id is matched together with its closing quote, so alarm 12 does not
                // match a CallerID naming WakeUp-123. getOrDefault keeps actions without a
                // CallerID from throwing.
                if ("Originate".equalsIgnoreCase(a.get("Action")) && a.getOrDefault("CallerID", "").contains("WakeUp-" + alarmId + "\"")) {
                    return a;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("sem Originate do despertador " + alarmId);
    }

    private static void hangup(Map<String, String> originate, String state) {
        Map<String, String> fields = new LinkedHashMap<>();
        // The state passed in decides the outcome the tests assert: Up gives ANSWERED, Ringing
        // gives a snooze, and Down on the last allowed attempt gives BUSY.
        fields.put("Channel", originate.get("Channel") + "-00000001");
        fields.put("ChannelStateDesc", state);
        // Splits a CallerID of the form "name" <number> into name and number; the assertion fails
        // the test if the Originate carried any other shape.
        Matcher m = Pattern.compile("\"(.*)\" <(.*)>").matcher(originate.get("CallerID"));
        assertTrue(m.matches());
        fields.put("CallerIDNum", m.group(2));
        fields.put("CallerIDName", m.group(1));
        AMI.sendEvent("Hangup", fields);
    }

    private Long alarm(String room, DateTime at) throws Exception {
        String body = json("POST", "/api/v1/rooms/" + room + "/alarms", "{\"dateTime\":\"" + at + "\"}").body();
        // Replaces the whole body with the digits after "id":. Because the leading .* is greedy,
        // this takes the last "id": in the body, so {"id":42,...} gives 42 only when no later "id"
        // exists. A body with no match is left unchanged, and Long.valueOf then throws.
        return Long.valueOf(body.replaceAll("^.*\"id\":(\\d+).*$", "$1"));
    }

    /** The status of the alarm once it is the one expected (or after 5 s). */
    private static String status(Long alarmId, String expected) throws InterruptedException {
        String status = null;
        // The condition reads and stores the status before comparing it, so the method returns the
        // last value read. That is the expected status, or, after 50 tries at 100 ms, whatever the
        // alarm held then, so assertEquals can show the real value; a null status becomes "null".
        for (int i = 0; i < 50 && !expected.equals(status = String.valueOf(JServiceLocator.getAlarmClockService().readById(alarmId).getStatus())); i++) {
            Thread.sleep(100);
        }
        return status;
    }

    /** A room with its own extension (same number) and a guest in. */
    private void roomWithGuest(String number) throws Exception {
        // The anchored regex expects the room JSON to begin with {"id": and takes those digits as
        // the room id.
        String roomId = json("GET", "/api/v1/rooms/" + number, null).body().replaceAll("^\\{\"id\":(\\d+).*$", "$1");
        // Creates an extension whose number equals the room number and whose password is 4321. It
        // then looks up the extension's id and links it to the room through the signed-in form
        // endpoint, so the check-in that follows reaches a room that has an extension.
        json("POST", "/api/v1/pbx/extension", "{\"extensions\":[{\"extensionNumber\":\"" + number + "\",\"name\":\"Quarto " + number
                + "\",\"password\":\"4321\"}]}");
        String extId = json("GET", "/api/v1/extensions?number=" + number, null).body().replaceAll("^\\[\\{\"id\":(\\d+).*$", "$1");
        form(signedIn(), "/rooms/add-extension", "roomId=" + roomId + "&extensionId=" + extId);
        json("POST", "/api/v1/rooms/" + number + "/checkin", "{\"guestName\":\"Hospede " + number + "\",\"checkoutDate\":\"2030-01-01\"}");
    }

    private JAsteriskAgiCaller agi(String script, String... keys) throws Exception {
        JAsteriskAgiCaller caller = new JAsteriskAgiCaller("localhost", AGI_PORT).pressKeys(keys);
        // Every call made through this helper comes from CALLERID(num) 831 with language pt_BR,
        // which is the room used by agiScriptsOfTheDialplan.
        caller.setVariable("CALLERID(num)", "831").setVariable("CHANNEL(language)", "pt_BR");
        caller.call(script);
        return caller;
    }

    @Test
    void startLogsInSyncsPjsipAndReArmsStoredAlarm() throws Exception {
        // Startup must have logged into AMI with the configured user, written pjsip.conf bound to
        // port 5060, and sent pjsip reload.
        assertTrue(AMI.getActions().stream().anyMatch(a -> "Login".equalsIgnoreCase(a.get("Action")) && "examplecorp".equals(a.get("Username"))));
        assertTrue(new String(Files.readAllBytes(DIR.resolve("asterisk/endpoints/pjsip.conf")), StandardCharsets.UTF_8).contains("bind=0.0.0.0:5060"));
        assertTrue(AMI.getCommands().contains("pjsip reload"));
        // The command count taken before the API call marks where the new commands start. The
        // assertion therefore passes only if the reload endpoint sent a fresh pjsip reload, not
        // because of the one sent at startup.
        int reloads = AMI.getCommands().size();
        json("GET", "/api/v1/asterisk/sip/reload", null);
        assertTrue(AMI.getCommands().subList(reloads, AMI.getCommands().size()).contains("pjsip reload"));
        // STORED_ALARM_ID must get an Originate to PJSIP/801 that runs JPlayAlarm without the test
        // creating the alarm, which shows stored alarms are scheduled again. Answering it with Up
        // must store ANSWERED.
        Map<String, String> call = originate(STORED_ALARM_ID);
        assertTrue(call.get("Channel").startsWith("PJSIP/801"));
        assertTrue(call.get("Data").contains("JPlayAlarm?period="));
        hangup(call, "Up");
        assertEquals("ANSWERED", status(STORED_ALARM_ID, "ANSWERED"));
    }

    @Test
    void wakeUpAlarmIsAnsweredSnoozedOrEnded() throws Exception {
        json("PUT", "/api/v1/properties/NONE/type-pbx", null);
        roomWithGuest("811");
        BlockingQueue<Map<String, Object>> pmsEvents = new LinkedBlockingQueue<>();
        StompSession pms = integrator("Integrador PMS", "/events", pmsEvents);

        // The first alarm is set 2 s ahead with millis zeroed. The next two are 1 s and 2 s later,
        // so each fires in its own second and originate finds each one by its id.
        DateTime at = DateTime.now().plusSeconds(2).withMillisOfSecond(0);
        Long answered = alarm("811", at);
        hangup(originate(answered), "Up");
        // Answering with state Up must both push an ALARM_CLOCK event with status ANSWERED to the
        // PMS integrator and store that status.
        assertEquals("ANSWERED", next(pmsEvents, "ALARM_CLOCK").get("status"));
        assertEquals("ANSWERED", status(answered, "ANSWERED"));

        Long snoozed = alarm("811", at.plusSeconds(1));
        // A hangup while still Ringing counts as unanswered. The alarm goes back to SCHEDULED with
        // one attempt and its time moved by SNOOZE_MINUTES, checked within 5 s; the 500 ms sleep
        // gives the server time to reschedule before the read.
        hangup(originate(snoozed), "Ringing");
        Thread.sleep(500);
        JAlarmClock again = JServiceLocator.getAlarmClockService().readById(snoozed);
        assertEquals("SCHEDULED", String.valueOf(again.getStatus()));
        assertEquals(1, again.getAttempts());
        assertTrue(Math.abs(at.plusSeconds(1).plusMinutes(JAlarmClock.SNOOZE_MINUTES).getMillis() - again.getDateTime().getMillis()) < 5000);

        Long busy = alarm("811", at.plusSeconds(2));
        Map<String, String> lastCall = originate(busy);
        // Waits for AWAKENED, the status while the wake-up call is out, so the attempts update
        // below is written after the server has set that status.
        status(busy, "AWAKENED");
        JAlarmClock last = JServiceLocator.getAlarmClockService().readById(busy);
        // Setting attempts to MAX_ATTEMPTS - 1 makes this unanswered hangup the last allowed try,
        // so the alarm ends as BUSY instead of snoozing again.
        last.setAttempts(JAlarmClock.MAX_ATTEMPTS - 1);
        JServiceLocator.getAlarmClockService().update(last);
        hangup(lastCall, "Down");
        assertEquals("BUSY", next(pmsEvents, "ALARM_CLOCK").get("status"));
        assertEquals("BUSY", status(busy, "BUSY"));
        json("POST", "/api/v1/rooms/811/checkout", null);
        disconnect(pms);
    }

    @Test
    void checkinRewritesVoicemailAndMailboxEventReachesPbx() throws Exception {
        // With type ISION, check-ins go to the PBX integrator as PBX_CHECKIN. voicemail.conf is
        // deleted first, so when it reappears with the mailbox line, that proves it was written
        // again.
        json("PUT", "/api/v1/properties/ISION/type-pbx", null);
        Files.deleteIfExists(DIR.resolve("asterisk/voicemail.conf"));
        BlockingQueue<Map<String, Object>> pbxEvents = new LinkedBlockingQueue<>();
        StompSession pbx = integrator("Integrador PBX", "/events-pbx", pbxEvents);
        roomWithGuest("821");
        assertEquals("821", next(pbxEvents, "PBX_CHECKIN").get("extension"));
        Path voicemail = DIR.resolve("asterisk/voicemail.conf");
        // Polls for up to 20 s until the file exists and holds the room's mailbox line, number =>
        // password,name, built from the extension that roomWithGuest created.
        for (int i = 0; i < 200 && !(Files.exists(voicemail) && new String(Files.readAllBytes(voicemail)).contains("821 => 4321,Quarto 821")); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(voicemail)).contains("821 => 4321,Quarto 821"));
        assertTrue(AMI.getCommands().contains("voicemail reload"));

        Map<String, String> mwi = new LinkedHashMap<>();
        mwi.put("Mailbox", "821@obroro");
        mwi.put("Waiting", "1");
        mwi.put("New", "2");
        mwi.put("Old", "0");
        mwi.put("CallerIDNum", "821");
        AMI.sendEvent("MessageWaiting", mwi);
        Map<String, Object> mailbox;
        // Other PBX_MAILBOX events may arrive first, so events are taken until one carries 2 new
        // messages from the injected MessageWaiting event.
        do {
            mailbox = next(pbxEvents, "PBX_MAILBOX");
        } while (((Number) mailbox.get("newMessages")).intValue() != 2);
        json("POST", "/api/v1/rooms/821/checkout", null);
        json("PUT", "/api/v1/properties/NONE/type-pbx", null);
        disconnect(pbx);
    }

    @Test
    void agiScriptsOfTheDialplan() throws Exception {
        roomWithGuest("831");
        BlockingQueue<Map<String, Object>> pmsEvents = new LinkedBlockingQueue<>();
        StompSession pms = integrator("Integrador PMS", "/events", pmsEvents);

        // In the room-service menu, key 1 must lead to the status context and key 2 to the minibar
        // context.
        List<String> menu = agi("access-hotel-room-service.agi", "1").getCommands();
        assertTrue(menu.contains("SET CONTEXT \"service_status_room\""), menu.toString());
        assertTrue(agi("access-hotel-room-service.agi", "2").getCommands().contains("SET CONTEXT \"service_minibar_room\""));
        // For each PMS type, the room-status script must jump to the context named after it in
        // lower case; CMNET, for example, gives cmnet.
        for (String pms2 : new String[]{"CMNET", "MICROS", "FOLS"}) {
            json("PUT", "/api/v1/properties/PMS", "{\"value\":\"" + pms2 + "\"}");
            assertTrue(agi("access-room-status.agi").getCommands().contains("SET CONTEXT \"" + pms2.toLowerCase() + "\""));
        }
        // Registers room status code 3 with a two-byte audio file, so the status 3 keyed in by the
        // scripts below exists.
        multipart(signedIn(), "/room-status/form", Map.of("code", "3", "description", "Limpo", "language", "PORTUGUESE"), "3_limpo.sln", new byte[]{1, 0});
        // Keys 12 and then 3 are the room and the status code: the script stores 12 in
        // USER_ROOM_STATUS and moves to the confirmation context.
        List<String> cmnet = agi("access-room-status-cmnet.agi", "12", "3").getCommands();
        assertTrue(cmnet.contains("SET VARIABLE \"USER_ROOM_STATUS\" \"12\"") && cmnet.contains("SET CONTEXT \"confirm_status_room\""), cmnet.toString());
        assertTrue(agi("access-room-status-fols.agi", "3").getCommands().contains("SET CONTEXT \"confirm_status_room\""));
        assertTrue(agi("access-room-status-micros.agi", "7").getCommands().contains("SET CONTEXT \"micros\""));
        // Confirmation is called directly with the variables the earlier step sets, plus key 8.
        // The ROOM_STATUS event it emits must carry the calling room 831 and code 3.
        JAsteriskAgiCaller confirm = new JAsteriskAgiCaller("localhost", AGI_PORT).pressKeys("8");
        confirm.setVariable("CALLERID(num)", "831").setVariable("USER_ROOM_STATUS", "12").setVariable("ROOM_STATUS", "3");
        confirm.call("confirm-room-status.agi");
        Map<String, Object> status = next(pmsEvents, "ROOM_STATUS");
        assertEquals("831", status.get("roomNumber"));
        assertEquals("3", status.get("statusCode"));

        // Under MICROS, the minibar script takes product 10, quantity 2 and then key 1, and the
        // MINIBAR event must list that ticket for room 831.
        json("PUT", "/api/v1/properties/PMS", "{\"value\":\"MICROS\"}");
        agi("access-room-service-minibar.agi", "10", "2", "1");
        Map<String, Object> minibar = next(pmsEvents, "MINIBAR");
        assertEquals("831", minibar.get("roomNumber"));
        assertTrue(minibar.get("tickets").toString().contains("productCode=10, replacementQuantity=2"));

        // For the same room, verify-code-alarm answers TRUE for the wakeup portal and FALSE for
        // roomservice, and keeps the channel language pt_BR.
        Map<String, String> vars = agi("verify-code-alarm.agi?callerIdNum=831&portal=wakeup").getVariables();
        assertEquals("TRUE", vars.get("ALARM_CODE"));
        assertEquals("pt_BR", vars.get("CHANNEL(language)"));
        assertEquals("FALSE", agi("verify-code-alarm.agi?callerIdNum=831&portal=roomservice").getVariables().get("ALARM_CODE"));

        // An alarm one day ahead at a whole minute is keyed in as day, month, year, hour and
        // minute, followed by 1. It must be reported as SCHEDULED and then counted as the room's
        // only alarm.
        DateTime at = DateTime.now().plusDays(1).withSecondOfMinute(0).withMillisOfSecond(0);
        agi("scheduled-new-alarm.agi", at.toString("dd"), at.toString("MM"), at.toString("yyyy"), at.toString("HH"), at.toString("mm"), "1");
        assertEquals("SCHEDULED", next(pmsEvents, "ALARM_CLOCK").get("status"));
        vars = agi("verify-room-alarms.agi?callerIdNum=831").getVariables();
        assertEquals("TRUE", vars.get("IS_ROOM"));
        assertEquals("1", vars.get("NUM_ALARMS"));
        assertEquals("TRUE", vars.get("EXIST_ALARMS"));
        List<String> info = agi("info-alarms.agi?callerIdNum=831&language=pt_BR").getCommands();
        assertTrue(info.contains("EXEC \"Playback\" \"alarms/pt_BR/alarm-08\"") && info.stream().anyMatch(c -> c.startsWith("SAY DATETIME")), info.toString());
        // CLEAR_ALARMS is a bracketed list holding one id, such as [57]. Its brackets are
        // URL-encoded before the list is passed back as idsAlarmsCanceled.
        String ids = agi("manager-alarms.agi?callerIdNum=831").getVariables().get("CLEAR_ALARMS");
        assertTrue(ids.matches("\\[\\d+\\]"), ids);
        assertEquals("TRUE", agi("verify-alarms-canceled.agi?idsAlarmsCanceled=" + ids.replace("[", "%5B").replace("]", "%5D")).getVariables().get("REMOVE_ALARM"));
        List<String> play = agi("play-alarm.agi?period=morning&language=pt_BR").getCommands();
        assertTrue(play.contains("EXEC \"Playback\" \"pt_BR/morning\"") && play.contains("HANGUP"), play.toString());

        // With FOLS, the minibar script sends the call to service-hotel instead. PMS is then reset
        // to NONE and the room is checked out.
        json("PUT", "/api/v1/properties/PMS", "{\"value\":\"FOLS\"}");
        assertTrue(agi("access-room-service-minibar.agi").getCommands().contains("SET CONTEXT \"service-hotel\""));
        json("PUT", "/api/v1/properties/PMS", "{\"value\":\"NONE\"}");
        json("POST", "/api/v1/rooms/831/checkout", null);
        disconnect(pms);
    }
}
