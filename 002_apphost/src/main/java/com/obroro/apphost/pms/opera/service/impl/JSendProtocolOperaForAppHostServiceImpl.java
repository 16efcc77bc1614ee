/*
 * Converts guest and wake-up records from the PMS into calls on JHotelApiService. Each public
 * method builds a DTO from the record's fields with processField and reads the room from the RN
 * field, or from RO plus RN for a room move. It then passes the trimmed room, the DTO and the raw
 * fields on. When a JProtocolException escapes, or any exception in wakeUpClear, the record is
 * saved to the AppHost buffer repository and written to the integration error log.
 */
package com.obroro.apphost.pms.opera.service.impl;

import com.google.common.base.Strings;
import com.obroro.apphost.apiclient.JHotelApiService;
import com.obroro.apphost.commons.entity.JGuestDetail;
import com.obroro.apphost.commons.entity.dto.JAlarmClockDto;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.exceptions.JProtocolException;
import com.obroro.apphost.commons.util.JConvertStringsToDateTime;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.buffer.tickets.JBufferTicketsApphost;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsApphostRepository;
import com.obroro.apphost.pms.opera.service.ISendProtocolOperaForAppHostService;
import com.obroro.apphost.retrofit.JClientRestServer;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implement the {@link ISendProtocolOperaForAppHostService} interface.
 *
 * @category Interface: OPERA(MICROS)
 *
 *
 */
@Service
public class JSendProtocolOperaForAppHostServiceImpl implements ISendProtocolOperaForAppHostService {

    private static final Logger log = LoggerFactory.getLogger(JSendProtocolOperaForAppHostServiceImpl.class);

    @Autowired
    private ISettingsService settingsService;

    @Autowired
    private JClientRestServer restServer;

    @Autowired
    private JLogsIntegration logsIntegrationService;

    @Autowired
    private JHotelApiService hotelApiService;

    @Autowired
    private IBufferTicketsApphostRepository bufferSendApphost;

    /**
     * The room is trimmed for the API call but passed untrimmed to responseError. Exceptions other
     * than JProtocolException propagate to the caller.
     */
    @Override
    public void checkin(String[] chi) {
        JHostingDto hostDto = null;
        try {
            // The cast holds while no field starts with WR or WC, because such a field makes
            // processField return an alarm DTO.
            hostDto = (JHostingDto) processField(chi);
            log.debug("RoomNumber: " + returnNumberRoom(chi).trim() + " - " + hostDto.toString());
            hotelApiService.checkin(returnNumberRoom(chi).trim(), hostDto, chi);
        } catch (JProtocolException e) {
            this.responseError(e, chi, EIntegrationLog.CHECKIN, returnNumberRoom(chi), hostDto);
        }
    }

    @Override
    public void checkout(String[] cho) {
        JHostingDto hostDto = null;
        try {
            hostDto = (JHostingDto) processField(cho);
            log.debug("RoomNumber: " + returnNumberRoom(cho).trim() + " - " + hostDto.toString());
            hotelApiService.checkout(returnNumberRoom(cho).trim(), hostDto, cho);
        } catch (JProtocolException e) {
            this.responseError(e, cho, EIntegrationLog.CHECKOUT, returnNumberRoom(cho), hostDto);
        }

    }

    @Override
    public void guestChange(String[] gc) {
        JHostingDto hostDto = null;
        try {
            hostDto = (JHostingDto) processField(gc);
            log.debug("Guest Change RoomNumber: " + returnNumberRoom(gc).trim() + " - " + hostDto.toString());
            hotelApiService.changeDataGuest(returnNumberRoom(gc).trim(), hostDto, gc);
        } catch (JProtocolException e) {
            this.responseError(e, gc, EIntegrationLog.GUEST_CHANGE, returnNumberRoom(gc), hostDto);
        }

    }

    /**
     * Reached only for GC records that have a field starting with RO. roomChange receives the old
     * room first, then the new one.
     */
    @Override
    public void roomMove(String[] mud) {
        JHostingDto hostDto = null;
        try {
            hostDto = (JHostingDto) processField(mud);
            log.debug("RoomNumber: " + returnNumberRoom(mud).trim() + ", RoomOld:" + returnNumberRoomOld(mud) + " - " + hostDto.toString());
            hotelApiService.roomChange(returnNumberRoomOld(mud).trim(), returnNumberRoom(mud).trim(), hostDto, mud);
        } catch (JProtocolException e) {
            this.responseError(e, mud, EIntegrationLog.ROOM_MOVE, returnNumberRoom(mud), hostDto);
        }

    }

    /**
     * Field 0 is WR, so processField returns an alarm DTO. The record must carry both DA and TI;
     * otherwise the null date makes processField throw a NullPointerException, which this catch
     * does not handle.
     */
    @Override
    public void wakeUpNew(String[] wakeUpNew) {
        JAlarmClockDto alarmDto = null;
        try {
            alarmDto = (JAlarmClockDto) processField(wakeUpNew);
            log.debug("RoomNumber: " + returnNumberRoom(wakeUpNew).trim() + " - " + alarmDto.toString());
            hotelApiService.wakeUpNew(returnNumberRoom(wakeUpNew).trim(), alarmDto, wakeUpNew);
        } catch (JProtocolException e) {
            this.responseErrorAlarm(e, wakeUpNew, EIntegrationLog.ALARM_PMS, returnNumberRoom(wakeUpNew), alarmDto);
        }
    }

    /**
     * Catches every Exception, so a missing DA or TI or a failed cast still ends in the alarm
     * buffer. The stack trace is logged here and the message is logged again in
     * responseErrorAlarm.
     */
    @Override
    public void wakeUpClear(String[] wakeUpClean) {
        JAlarmClockDto cancelAlarmDto = null;
        try {
            cancelAlarmDto = (JAlarmClockDto) processField(wakeUpClean);
            log.debug("RoomNumber: " + returnNumberRoom(wakeUpClean).trim() + " - " + cancelAlarmDto.toString());
            hotelApiService.wakeUpCancel(returnNumberRoom(wakeUpClean).trim(), cancelAlarmDto, wakeUpClean);
        } catch (Exception e) {
            log.error("", e);
            this.responseErrorAlarm(e, wakeUpClean, EIntegrationLog.ALARM_CANCEL_PMS, returnNumberRoom(wakeUpClean), cancelAlarmDto);
        }

    }

    /**
     * Format a date from Opera to AppHost.
     *
     * @category Change date format to be sent to AppHost.
     *
     *
     * @param field with the date to be formatted
     * @return the date formatted in yyyy-mm-dd, to AppHost.
     */
    private String formatDateOperaToAppHost(String field) {
        Date date;
        String dateString = null;
        SimpleDateFormat sdfDateToAppHost;

        // The field still holds its two-letter prefix: characters 2-3 are the year, 4-5 the month
        // and 6 onward the day. They are rejoined in the same order and parsed as yyMMdd, so GA
        // followed by yyMMdd becomes yyyy-MM-dd. A short or unparsable field is logged, and null
        // is returned to the setter.
        try {
            String day = field.substring(6);
            String week = field.substring(4, 6);
            String year = field.substring(2, 4);

            DateFormat formatter = new SimpleDateFormat("yyMMdd");
            date = formatter.parse(year + week + day);
            sdfDateToAppHost = new SimpleDateFormat("yyyy-MM-dd");
            dateString = sdfDateToAppHost.format(date);

        } catch (Exception ex) {
            log.error("", ex);
        }

        return dateString;
    }

    /**
     * Process the fields of each protocol.
     *
     * @param fields protocol fields
     * @return Object containing a Guest or an alarm object
     * @throws JProtocolException
     */
    private Object processField(String[] fields) throws JProtocolException {

        // Both DTOs are built on every call, and isAlarm decides which one is returned.
        JHostingDto hostingDto = new JHostingDto();
        JAlarmClockDto alarmClockDto = new JAlarmClockDto();
        String dateString = null;
        String timeString = null;
        boolean isAlarm = false;
        DateTime date = null;

        for (String field : fields) {

            // Each field needs at least two characters, or substring throws
            // StringIndexOutOfBoundsException. Fields with other prefixes, such as RN and RO, are
            // skipped, and a repeated prefix overwrites the earlier value.
            switch (field.substring(0, 2)) {
                case "G#":
                    hostingDto.setNumberReservation(field.substring(2));
                    hostingDto.setGuestNumber(new JGuestDetail(0, 0));
                    break;
                case "GN":
                    hostingDto.setGuestLastName(field.substring(2));
                    break;
                case "GF":
                    hostingDto.setGuestName(field.substring(2));
                    break;
                case "GA":
                    hostingDto.setCheckinDate(formatDateOperaToAppHost(field));
                    break;
                case "GD":
                    hostingDto.setCheckoutDate(formatDateOperaToAppHost(field));
                    break;
                case "GL":
                    String lang = field.substring(2);
                    // ES keeps its last letter and any other code keeps its first: GLES gives S
                    // and GLEN gives E. A bare GL leaves an empty string, and substring then
                    // throws.
                    hostingDto.setLanguage(lang.equals("ES") ? lang.substring(1) : lang.substring(0, 1));
                    break;
                case "GS":
                    // Only an exact Y counts as shared; y, N or an empty value give false.
                    hostingDto.setShared(field.substring(2).equals("Y") ? true : false);
                    break;
                case "SF":
                    // Presence alone sets the flag; the field's value is ignored.
                    hostingDto.setSwapFlag(true);
                    break;
                case "DA":
                    dateString = field.substring(2);
                    break;
                case "TI":
                    timeString = field.substring(2);
                    break;
                case "WR":
                case "WC":
                    // Matches the record type in element 0 of WR and WC records.
                    isAlarm = true;
                    break;
                default:
                    break;
            }

        }
        // DA and TI are joined with a space and parsed as yyMMdd HHmmss, but only when both are
        // non-empty. A DA or TI repeated later in the record wins.
        if (!Strings.isNullOrEmpty(dateString) && !Strings.isNullOrEmpty(timeString)) {
            date = JConvertStringsToDateTime.convertStrings((dateString + " " + timeString), "yyMMdd HHmmss");
        }

        if (isAlarm) {
            // For an alarm without both DA and TI, date is still null here, and this call throws
            // NullPointerException.
            alarmClockDto.setDateTime(date.toString());
            return alarmClockDto;

        } else {
            return hostingDto;
        }
    }

    /**
     * Logs the exception message, then buffers the failed record with the current time, the source
     * tag MICROS, the record type and the exception text. Finally it writes an integration error
     * entry.
     */
    private void responseError(Exception e, String[] protocol, EIntegrationLog typeProtocol, String room, JHostingDto hostDto) {
        log.error("{}", e.getMessage());

        // Needs at least two fields; a DTO never built is stored as "null". Field 1 is stored trimmed beside the full
        // record text and the error text.
        bufferSendApphost.save(new JBufferTicketsApphost(DateTime.now(), "MICROS", String.valueOf(hostDto), typeProtocol, protocol[1].trim(), Arrays.toString(protocol), e.toString()));
        // The room here is the untrimmed value from returnNumberRoom, and it is empty when the
        // record has no RN field.
        logsIntegrationService.logErrorIntegration(protocol, e.toString(), room, typeProtocol);

    }

    /**
     * Follows the same steps as responseError but stores the alarm DTO. Both wake-up methods use
     * it.
     */
    private void responseErrorAlarm(Exception e, String[] protocol, EIntegrationLog typeProtocol, String room, JAlarmClockDto alarmDto) {
        log.error("{}", e.getMessage());

        bufferSendApphost.save(new JBufferTicketsApphost(DateTime.now(), "MICROS", String.valueOf(alarmDto), typeProtocol, protocol[1].trim(), Arrays.toString(protocol), e.toString()));
        logsIntegrationService.logErrorIntegration(protocol, e.toString(), room, typeProtocol);

    }

    /**
     * Return a Room Number.
     *
     * @category get room number
     *
     *
     * @param protocol where you find the room number
     * @return the room number
     */
    private String returnNumberRoom(String[] protocol) {
        // The first field starting with RN wins, and the rest is returned as is. RN 101 with a
        // space gives " 101", which callers trim. Without an RN field the result is empty.
        for (String room : protocol) {
            if (room.startsWith("RN")) {
                return room.substring(2, room.length());
            }
        }
        return "";
    }

    /**
     * Return a Room Old.
     *
     * @category get room old
     *
     *
     * @param protocol where you find the room old
     * @return the room old
     */
    private String returnNumberRoomOld(String[] protocol) {
        // Runs the same search for the first field starting with RO.
        for (String room : protocol) {
            if (room.startsWith("RO")) {
                return room.substring(2, room.length());
            }
        }
        return "";
    }

}
