/*
 * Turns field arrays split from CMNET protocols into hosting or alarm DTOs and sends them to the
 * hosting application. Check-in, check-out and room moves go through the hotel API service with a
 * listener that only logs. Wake-up and cancel requests go through a Retrofit service and are
 * queued asynchronously. Each array carries the protocol type at index 0 and the room number at
 * index 1. A conversion failure, or an error reported for an alarm request, stores a ticket in the
 * buffer repository and writes an integration error log.
 */
package com.obroro.apphost.pms.cmnet.service.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obroro.apphost.apiclient.JHotelApiService;
import com.obroro.apphost.apiclient.OnRequestResultListener;
import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.commons.entity.JGuestDetail;
import com.obroro.apphost.commons.entity.dto.JAlarmClockDto;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.exceptions.JProtocolException;
import com.obroro.apphost.commons.util.JConvertStringsToDateTime;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.buffer.tickets.JBufferTicketsApphost;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsApphostRepository;
import com.obroro.apphost.pms.cmnet.service.ISendProtocoLCmnetForAppHostService;
import com.obroro.apphost.retrofit.JClientRestServer;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Service
public class JSendProtocolCmnetForAppHostServiceImpl implements ISendProtocoLCmnetForAppHostService {

    /**
     * Writes dates in the yyyy-MM-dd form sent to the API. The other formatter parses PMS dates,
     * which arrive as dd/MM/yyyy.
     */
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    private static final Logger log = LoggerFactory.getLogger(JSendProtocolCmnetForAppHostServiceImpl.class);

    @Autowired
    private ISettingsService settingsService;
    @Autowired
    private JLogsIntegration logsIntegrationService;
    @Autowired
    private JClientRestServer restServer;
    @Autowired
    private IBufferTicketsApphostRepository bufferSendApphost;
    @Autowired
    private JHotelApiService hotelApiService;

    @Override
    public void checkin(String[] chi) {
        // Declared outside the try so that responseError can record whatever was built. If
        // conversion threw first, the value stays null and String.valueOf stores the text "null".
        JHostingDto hostDto = null;
        try {
            /* Converting String to JHostingDto */
            hostDto = (JHostingDto) convertFieldToObject(chi);
            log.info(hostDto.toString());

            /* Call Checkin */
            hotelApiService.checkin(
                    chi[1].trim(),
                    hostDto,
                    chi,
                    new MyListener()
            );

        } catch (JProtocolException | ParseException e) {
            // Only JProtocolException and ParseException are handled here. ParseException comes
            // from parsing the checkout-date field; other runtime exceptions reach the caller.
            responseError(e, chi, EIntegrationLog.CHECKIN, hostDto);
        }
    }

    @Override
    public void checkout(String[] cho) {
        JHostingDto hostDto = null;
        try {
            // For a CHO array, the DTO carries only the guest name from cho[2].
            hostDto = (JHostingDto) convertFieldToObject(cho);
            log.info(hostDto.toString());

            hotelApiService.checkout(
                    cho[1].trim(),
                    hostDto,
                    cho,
                    new MyListener()
            );
        } catch (JProtocolException | ParseException e) {
            responseError(e, cho, EIntegrationLog.CHECKOUT, hostDto);
        }
    }

    @Override
    public void roomMove(String[] mud) {
        JHostingDto hostDto = null;
        try {
            hostDto = (JHostingDto) convertFieldToObject(mud);
            log.info(hostDto.toString());

            // Passes mud[2] first and mud[1] second, the reverse of their field order. mud[1] is
            // also the room used for the email and for error tickets.
            hotelApiService.roomChange(
                    mud[2].trim(),
                    mud[1].trim(),
                    hostDto,
                    mud,
                    new MyListener()
            );
        } catch (JProtocolException | ParseException e) {
            responseError(e, mud, EIntegrationLog.ROOM_MOVE, hostDto);
        }
    }

    @Override
    public void wakeUp(String[] wakeUpNew) {
        JAlarmClockDto alarmDto = null;
        try {
            alarmDto = (JAlarmClockDto) convertFieldToObject(wakeUpNew);
            log.debug(alarmDto.toString());

            // The service is requested with the app host URL read from settings on each call, not
            // cached in this class.
            Call<JResponse<JAlarmClockDto>> requestAlarmDto = restServer.createService(settingsService.getAppHostUrl())
                    .wakeUp(wakeUpNew[1].trim(), alarmDto);

            // Returns right after queuing. A server rejection or network failure is handled later
            // in the callback, never by the catch below.
            requestAlarmClockDto(requestAlarmDto, wakeUpNew, EIntegrationLog.ALARM_PMS, alarmDto);

        } catch (JProtocolException | ParseException e) {
            responseErrorAlarm(e, wakeUpNew, EIntegrationLog.ALARM_PMS, alarmDto);
        }
    }

    @Override
    public void clearWakeUp(String[] wakeUpClean) {

        JAlarmClockDto cancelAlarmDto = null;
        try {
            // Cancellation reuses the WUP field layout, so cancelAlarmDto holds the room and the
            // time of the alarm to clear.
            cancelAlarmDto = (JAlarmClockDto) convertFieldToObject(wakeUpClean);
            log.info(cancelAlarmDto.toString());

            Call<JResponse<JAlarmClockDto>> requestAlarmDto = restServer.createService(settingsService.getAppHostUrl())
                    .cancelWakeUp(wakeUpClean[1].trim(), cancelAlarmDto);

            requestAlarmClockDto(requestAlarmDto, wakeUpClean, EIntegrationLog.ALARM_CANCEL_PMS, cancelAlarmDto);
        } catch (JProtocolException | ParseException e) {
            responseErrorAlarm(e, wakeUpClean, EIntegrationLog.ALARM_CANCEL_PMS, cancelAlarmDto);
        }
    }

    /**
     * Converts the {@code fields} array to a {@link JHostingDto} or, for wake-up protocols, a {@link JAlarmClockDto}
     *
     * @param fields
     * @return object
     */
    private Object convertFieldToObject(String[] fields) throws JProtocolException, ParseException {

        // Both DTOs are created up front, but each call returns only one of them, chosen by
        // fields[0].
        final JHostingDto hostingDto = new JHostingDto();
        final JAlarmClockDto alarmClockDto = new JAlarmClockDto();
        DateTime date = null;

        // There is no default branch, so an unknown type returns an empty hosting DTO instead of
        // failing.
        switch (fields[0]) {

            // CHI layout: 1 room, 2 first name, 3 last name, 4 language, 5 checkout date. The
            // check-in date is always today's date from the system clock.
            case "CHI":
                hostingDto.setGuestName(fields[2]);
                hostingDto.setGuestLastName(fields[3]);
                hostingDto.setLanguage(fields[4]);
                hostingDto.setCheckinDate(sdf1.format(new Date()));
                hostingDto.setCheckoutDate(sdf1.format(sdf.parse(fields[5])));
                // The email is synthesised from the room number plus a fixed domain suffix, not
                // taken from the protocol.
                hostingDto.setEmail(fields[1] + "@hotel.com.br");
                hostingDto.setGuestNumber(new JGuestDetail(0, 0));
                break;

            case "CHO":
                hostingDto.setGuestName(fields[2]);
                break;

            // MUD fields sit one position later than in CHI, because index 2 holds the second
            // room. The guest-number detail is not set here.
            case "MUD":
                hostingDto.setGuestName(fields[3]);
                hostingDto.setGuestLastName(fields[4]);
                hostingDto.setLanguage(fields[5]);
                hostingDto.setCheckinDate(sdf1.format(new Date()));
                hostingDto.setCheckoutDate(sdf1.format(sdf.parse(fields[6])));
                hostingDto.setEmail(fields[1] + "@hotel.com.br");
                break;

            // Both wake-up types share one layout: 1 room, 2 date as dd/MM/yyyy, 3 time as HH:mm.
            // Fields 2 and 3 are joined with a space to fit the combined pattern, so a time such
            // as 07:30 is appended after the date.
            case "CWUPS":
            case "WUP":

                date = JConvertStringsToDateTime.convertStrings(fields[2] + " " + fields[3], "dd/MM/yyyy HH:mm");

                // Joda's DateTime.toString yields ISO-8601 text with the zone offset, and the API
                // receives it in that form.
                alarmClockDto.setDateTime(date.toString());
                alarmClockDto.setRoomNumber(fields[1]);
                // Returns early, so alarm types never reach the hosting DTO return below.
                return alarmClockDto;
        }
        return hostingDto;
    }

    /**
     * Send request to {@code APPHOST} and set response
     *
     * @param request
     * @param protocol
     */
    private void requestAlarmClockDto(Call<JResponse<JAlarmClockDto>> request, String[] protocol, EIntegrationLog typeIntegration, JAlarmClockDto alarmDto) {
        // Retrofit runs these callbacks after the HTTP exchange completes, on its own callback
        // thread.
        request.enqueue(new Callback<JResponse<JAlarmClockDto>>() {

            @Override
            public void onResponse(Call<JResponse<JAlarmClockDto>> call, Response<JResponse<JAlarmClockDto>> response) {
                if (response.isSuccessful()) {
                    // On success, the response data is logged as JSON at INFO level, keyed by the
                    // room number the server returned.
                    logsIntegrationService.save(new JIntegrationLog(
                            typeIntegration,
                            new Gson().toJson(response.body().getData()),
                            ELevel.INFO,
                            response.body().getData().getRoomNumber(),
                            false)
                    );
                } else {
                    String resp;
                    try {
                        // The error body can be read only once, so it is kept in resp for both
                        // parsing and the exception message.
                        resp = response.errorBody().string();
                        JResponse jResponse = new Gson().fromJson(resp, JResponse.class);
                        if (jResponse == null || jResponse.getErrors() == null) {
                            // A body that does not parse into a JResponse with errors is raised as
                            // an IOException. It then takes the same log-and-buffer path as a read
                            // failure.
                            throw new IOException(resp);
                        }

                        // Each error in the list is handled separately. Three errors give three
                        // log entries here, plus three buffer tickets and three more log entries
                        // from responseErrorAlarm.
                        jResponse.getErrors().forEach(error -> {
                            logsIntegrationService.logErrorIntegration(
                                    protocol,
                                    error.toString(),
                                    protocol[1],
                                    typeIntegration
                            );
                            responseErrorAlarm(new Exception(error.toString()), protocol, typeIntegration, alarmDto);
                        });

                    } catch (IOException | JsonParseException ex) {
                        logsIntegrationService.logErrorIntegration(
                                protocol,
                                ex.toString(),
                                protocol[1],
                                typeIntegration
                        );
                        responseErrorAlarm(new Exception(ex), protocol, typeIntegration, alarmDto);
                    }
                }
            }

            @Override
            public void onFailure(Call<JResponse<JAlarmClockDto>> call, Throwable throwable) {
                log.error("Error: {}", throwable.getMessage());
                // Covers transport failures such as an unreachable host, where no HTTP response
                // exists.
                responseErrorAlarm(new Exception(throwable), protocol, typeIntegration, alarmDto);
            }
        });
    }

    /**
     * Stores the failed protocol in the ticket buffer and logs the integration error
     *
     * @param e
     * @param protocol
     * @param typeProtocol
     */
    private void responseError(Exception e, String[] protocol, EIntegrationLog typeProtocol, JHostingDto hostDto) {
        // Used only when conversion or a synchronous send fails; failures of requests already
        // handed to the hotel API service reach MyListener instead.
        log.error("{}", e.toString());
        // A ticket records the current time, the source tag, the DTO text, the integration type,
        // the trimmed room number, the whole field array and the error text. protocol[1] must
        // exist, or this save throws.
        bufferSendApphost.save(new JBufferTicketsApphost(
                DateTime.now(),
                "CMNET",
                String.valueOf(hostDto),
                typeProtocol,
                protocol[1].trim(),
                Arrays.toString(protocol),
                e.toString()));

        // The untrimmed room number is passed to the log, while the buffer ticket stores it
        // trimmed.
        logsIntegrationService.logErrorIntegration(
                protocol,
                e.toString(),
                protocol[1],
                typeProtocol
        );
    }

    /**
     * Stores the failed alarm protocol in the ticket buffer and logs the integration error
     *
     * @param e
     * @param protocol
     * @param typeProtocol
     */
    private void responseErrorAlarm(Exception e, String[] protocol, EIntegrationLog typeProtocol, JAlarmClockDto alarmDto) {
        log.error("{}", e.toString());
        // Mirrors responseError for alarm requests. The alarm DTO text is "null" when conversion
        // failed before assignment.
        bufferSendApphost.save(new JBufferTicketsApphost(
                DateTime.now(),
                "CMNET",
                String.valueOf(alarmDto),
                typeProtocol,
                protocol[1].trim(),
                Arrays.toString(protocol),
                e.toString()));

        logsIntegrationService.logErrorIntegration(
                protocol,
                e.toString(),
                protocol[1],
                typeProtocol
        );
    }

    /**
     * Defines an event listener
     */
    private class MyListener implements OnRequestResultListener {

        /**
         * The listener only logs. Results reported through it add no buffer ticket and no
         * integration log entry.
         */
        @Override
        public void onSuccessful() {
            log.debug("Protocol CMNET OK!");
        }

        @Override
        public void onUnsuccessful() {
            log.error("(onUnsuccessful) Failed protocolo CMNET!");
        }

        @Override
        public void onRequestFailure() {
            log.error("(onRequestFailure) Failed protocolo CMNET!");
        }
    }
}
