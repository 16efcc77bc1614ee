/*
 * Sends hotel events to the AppHost REST API: check-in, check-out, guest data change, room move,
 * room status, and setting or cancelling a wake-up alarm. Each request goes through a Retrofit
 * service built from the configured URL and is enqueued asynchronously, so the public methods
 * return before the server answers. A successful answer is written to the integration log at INFO
 * level. On an HTTP error or a transport failure, the error is logged and the payload's toString
 * text is stored in the ticket buffer repository, unless an entry with the same message already
 * exists. All hosting requests share MyCallback, which can also notify an optional listener.
 */
package com.obroro.apphost.apiclient;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.dto.JAlarmClockDto;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.buffer.tickets.JBufferTicketsApphost;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsApphostRepository;
import com.obroro.apphost.retrofit.IFacilitiesHotel;
import com.obroro.apphost.retrofit.JClientRestServer;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Service
public class JHotelApiService {
    private Logger log = LoggerFactory.getLogger(JHotelApiService.class);

    @Autowired
    private ISettingsService settingsService;

    @Autowired
    private JLogsIntegration logsIntegrationService;

    @Autowired
    private JClientRestServer restServer;

    /**
     * Holds failed payloads as buffer entries. Its findByMessage lookup is what keeps a repeated
     * failure from being stored twice.
     */
    @Autowired
    private IBufferTicketsApphostRepository bufferSendApphost;

    /**
     * Used only to read the PMS whose name is stored with each buffer entry.
     */
    @Autowired
    private ISettingsService sService;

    /**
     * Send data to complete a Hosting
     */
    public void checkin(final String roomNumber, final JHostingDto hosting, final String[] protocol) {
        // Passes a null listener, so MyCallback logs and buffers the outcome without notifying
        // anyone.
        this.checkin(roomNumber, hosting, protocol, null);
    }

    /**
     * Send data to complete a Hosting
     */
    public void checkin(final String roomNumber, final JHostingDto hosting, final String[] protocol, OnRequestResultListener listener) {
        // The hosting DTO also goes to MyCallback, because on an unsuccessful call its toString
        // text becomes the buffered message.
        Call<JResponse<JHostingDto>> checkIn = createService().checkin(roomNumber, hosting);
        checkIn.enqueue(new MyCallback(listener, roomNumber, protocol, EIntegrationLog.CHECKIN, hosting));
    }

    public void checkout(final String roomNumber, final JHostingDto hostingDto, final String[] protocol) {
        this.checkout(roomNumber, hostingDto, protocol, null);
    }

    public void checkout(final String roomNumber, final JHostingDto hostingDto, final String[] protocol, OnRequestResultListener listener) {
        Call<JResponse<JHostingDto>> checkOut;
        // A null DTO selects the room-only checkout endpoint. That null still reaches MyCallback,
        // where verifyBufferAndSave replaces it with an empty JHostingDto so a buffer entry can
        // still be written.
        if (hostingDto == null) {
            checkOut = createService().checkout(roomNumber);
        } else {
            checkOut = createService().checkout(roomNumber, hostingDto);
        }
        checkOut.enqueue(new MyCallback(listener, roomNumber, protocol, EIntegrationLog.CHECKOUT, hostingDto));
    }

    public void changeDataGuest(final String roomNumber, final JHostingDto hosting, final String[] protocol) {
        this.changeDataGuest(roomNumber, hosting, protocol, null);
    }

    public void changeDataGuest(final String roomNumber, final JHostingDto hosting, final String[] protocol, OnRequestResultListener listener) {
        Call<JResponse<JHostingDto>> dataGuest = createService().changeDataGuest(roomNumber, hosting);
        dataGuest.enqueue(new MyCallback(listener, roomNumber, protocol, EIntegrationLog.GUEST_CHANGE, hosting));
    }

    public void roomChange(final String roomOld, final String roomNew, final JHostingDto hostingDto, final String[] protocol, OnRequestResultListener listener) {
        // The checkout half of the move is logged against the old room before the request is sent.
        // The callback records the check-in half under the new room.
        logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.CHECKOUT_ROOM_MOVE, new Gson().toJson(protocol) + " Room move to: " + roomNew,
                ELevel.INFO, roomOld, true));
        Call<JResponse<JHostingDto>> roomMove = createService().roomMove(roomOld, roomNew, hostingDto);
        roomMove.enqueue(new MyCallback(listener, roomNew, protocol, EIntegrationLog.CHECKIN_ROOM_MOVE, hostingDto));
    }

    public void roomChange(final String roomOld, final String roomNew, final JHostingDto hostingDto, final String[] protocol) {
        this.roomChange(roomOld, roomNew, hostingDto, protocol, null);
    }

    public void roomChangeWithReason(final String roomOld, final String roomNew, final JHostingDto hostingDto, final String[] protocol, String reason) {
        logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.CHECKOUT_ROOM_MOVE, new Gson().toJson(protocol) + " Room move to: " + roomNew,
                ELevel.INFO, roomOld, true));
        Call<JResponse<JHostingDto>> roomMove = createService().roomMove(roomOld, roomNew, hostingDto, reason);
        // No listener is supplied here, so a caller cannot learn the outcome of a move made with a
        // reason.
        roomMove.enqueue(new MyCallback(null, roomNew, protocol, EIntegrationLog.CHECKIN_ROOM_MOVE, hostingDto));
    }

    public void changeStatus(final String roomNumber, final JRoom toRoomDto, final String[] protocol) {
        Call<JResponse> changeStatus = createService().changeStatus(roomNumber, toRoomDto);
        changeStatus.enqueue(new Callback<JResponse>() {
            @Override
            public void onResponse(Call<JResponse> call, Response<JResponse> response) {
                if (response.isSuccessful()) {
                    // On success only the response data is logged, keyed by the room number passed
                    // in.
                    logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.ROOM_STATUS, new Gson().toJson(response.body().getData()), ELevel.INFO, roomNumber, true));
                } else {
                    // If logging or buffering throws, the exception text is logged instead and
                    // buffering is tried again. The lookup by message prevents a second entry if
                    // the first attempt already saved one.
                    try {
                        logsIntegrationService.logErrorIntegration(protocol, response.toString() + " -> " + toRoomDto.toString(),
                                roomNumber, EIntegrationLog.ROOM_STATUS);
                        verifyBufferStatusAndSave(toRoomDto, EIntegrationLog.ROOM_STATUS, roomNumber, protocol);
                    } catch (Exception ex) {
                        logsIntegrationService.logErrorIntegration(protocol, ex.toString() + " -> " + toRoomDto.toString(),
                                roomNumber, EIntegrationLog.ROOM_STATUS);
                        verifyBufferStatusAndSave(toRoomDto, EIntegrationLog.ROOM_STATUS, roomNumber, protocol);
                    }
                }
            }

            @Override
            public void onFailure(Call<JResponse> call, Throwable throwable) {
                log.error("Error: {}", throwable.getMessage());
                logsIntegrationService.logErrorIntegration(protocol, throwable.getMessage() + " -> " + toRoomDto.toString(), roomNumber, EIntegrationLog.ROOM_STATUS);
                verifyBufferStatusAndSave(toRoomDto, EIntegrationLog.ROOM_STATUS, roomNumber, protocol);
            }
        });
    }

    public void wakeUpNew(final String room, final JAlarmClockDto alarmDto, final String[] protocol) {
        Call<JResponse<JAlarmClockDto>> wakeUp = createService().wakeUp(room, alarmDto);
        // The log type passed here is the only thing that tells a new alarm from a cancellation,
        // both in the integration log and in any buffered entry.
        requestAlarmClockDto(wakeUp, protocol, EIntegrationLog.ALARM_PMS, alarmDto);
    }

    public void wakeUpCancel(final String room, final JAlarmClockDto alarmDto, final String[] protocol) {
        Call<JResponse<JAlarmClockDto>> wakeUp = createService().cancelWakeUp(room, alarmDto);
        requestAlarmClockDto(wakeUp, protocol, EIntegrationLog.ALARM_CANCEL_PMS, alarmDto);
    }

    /**
     * The AppHost URL is read from settings on every request, so a changed URL applies to the next
     * call.
     */
    private IFacilitiesHotel createService() {
        return restServer.createService(settingsService.getAppHostUrl());
    }

    /**
     * Alarm requests carry no room argument into the callback, so the room is recovered from the
     * protocol's RN element. Only the success and transport-failure paths trim it; the HTTP-error
     * path uses it untrimmed.
     */
    private void requestAlarmClockDto(Call<JResponse<JAlarmClockDto>> request,
                                      final String[] protocol, final EIntegrationLog typeIntegration, JAlarmClockDto alarmDto) {
        request.enqueue(new Callback<JResponse<JAlarmClockDto>>() {
            @Override
            public void onResponse(Call<JResponse<JAlarmClockDto>> call, Response<JResponse<JAlarmClockDto>> response) {
                if (response.isSuccessful()) {
                    logsIntegrationService.save(new JIntegrationLog(typeIntegration, new Gson().toJson(response.body().getData()), ELevel.INFO, returnNumberRoom(protocol).trim(), true));
                } else {
                    try {
                        logsIntegrationService.logErrorIntegration(protocol, response.toString() + "->" + alarmDto.toString(),
                                returnNumberRoom(protocol), typeIntegration);
                        verifyBufferAlarmAndSave(alarmDto, typeIntegration, returnNumberRoom(protocol), protocol);
                    } catch (JsonSyntaxException ex) {
                        verifyBufferAlarmAndSave(alarmDto, typeIntegration, returnNumberRoom(protocol), protocol);
                        responseErrorAlarm(ex, protocol, typeIntegration, returnNumberRoom(protocol));
                    }
                }
            }

            @Override
            public void onFailure(Call<JResponse<JAlarmClockDto>> call, Throwable throwable) {
                log.error("Error: {}", throwable.getMessage());
                String room = returnNumberRoom(protocol).trim();
                verifyBufferAlarmAndSave(alarmDto, typeIntegration, room, protocol);
                logsIntegrationService.logErrorIntegration(protocol, throwable.getMessage() + "->" + alarmDto.toString(), room, typeIntegration);
            }
        });
    }

    /**
     * Keeps each hosting request's room, protocol, log type and DTO, so the asynchronous answer
     * can be logged and, on failure, buffered. The listener gets onSuccessful for a successful
     * answer, onUnsuccessful for an HTTP error response, and onRequestFailure when no response
     * arrived.
     */
    private class MyCallback implements Callback<JResponse<JHostingDto>> {
        private final OnRequestResultListener listener;
        private final String roomNumber;
        private final String[] protocol;
        private final EIntegrationLog type;
        private final JHostingDto hosting;

        public MyCallback(OnRequestResultListener listener, String roomNumber, String[] protocol, EIntegrationLog type, JHostingDto hosting) {
            this.listener = listener;
            this.roomNumber = roomNumber;
            this.protocol = protocol;
            this.type = type;
            this.hosting = hosting;
        }

        @Override
        public void onResponse(Call<JResponse<JHostingDto>> call, Response<JResponse<JHostingDto>> response) {
            if (response.isSuccessful()) {
                // The log text joins the protocol JSON with the data JSON. When data is null, an
                // empty string is serialized instead, which produces a quoted empty string.
                logsIntegrationService.save(new JIntegrationLog(type, new Gson().toJson(protocol) +
                        new Gson().toJson(response.body().getData() != null ? response.body().getData() : ""), ELevel.INFO, roomNumber, true));
                if (listener != null) {
                    listener.onSuccessful();
                }
            } else {
                // When hosting is null, as on a checkout without a DTO, hosting.toString() throws.
                // The catch path then logs the exception text and still buffers the ticket.
                try {
                    logsIntegrationService.logErrorIntegration(protocol, response.toString() + "Ticket: " + hosting.toString(), roomNumber, type);
                    verifyBufferAndSave(hosting, type, roomNumber, protocol);
                } catch (Exception ex) {
                    logsIntegrationService.logErrorIntegration(protocol, ex.toString(), roomNumber, type);
                    verifyBufferAndSave(hosting, type, roomNumber, protocol);
                }
                // On this path the "queued in buffer" notice is logged only when a listener is
                // present, whereas onFailure always logs it.
                if (listener != null) {
                    logsIntegrationService.logErrorIntegration(protocol, "Inserido protocolo no buffer, para envio posterior! ", roomNumber, type);
                    listener.onUnsuccessful();
                }
            }
        }

        @Override
        public void onFailure(Call<JResponse<JHostingDto>> call, Throwable throwable) {
            log.error("Error: {}", throwable.getMessage());
            logsIntegrationService.logErrorIntegration(protocol, throwable.getMessage(), roomNumber, type);
            logsIntegrationService.logErrorIntegration(protocol, "Inserido protocolo no buffer, para envio posterior! ", roomNumber, type);
            verifyBufferAndSave(hosting, type, roomNumber, protocol);
            if (listener != null) {
                listener.onRequestFailure();
            }
        }
    }

    /**
     * Deduplicates by message text: a ticket is saved only if no buffer entry already has the same
     * toString output. The entry stores the PMS name from settings, the message, the log type, the
     * room and the protocol formatted by Arrays.toString, for example [RN101, A]. Any exception,
     * including one from a null DTO of a type other than checkout, is logged and not rethrown.
     */
    private void verifyBufferAndSave(JHostingDto hosting, EIntegrationLog typeIntegration, String room, String[] protocol) {
        try {
            if (hosting == null && EIntegrationLog.CHECKOUT.equals(typeIntegration)) {
                hosting = new JHostingDto();
            }
            if (bufferSendApphost.findByMessage(hosting.toString()).isEmpty()) {
                EPMS pms = sService.getPMS();
                bufferSendApphost.save(new JBufferTicketsApphost
                        (pms.name(), hosting.toString(), typeIntegration, room, Arrays.toString(protocol)));
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Follows the same check-then-save rule as verifyBufferAndSave, but has no null handling and
     * catches nothing. An exception here therefore propagates into the calling callback.
     */
    private void verifyBufferStatusAndSave(JRoom hosting, EIntegrationLog typeIntegration, String room, String[] protocol) {
        if (bufferSendApphost.findByMessage(hosting.toString()).isEmpty()) {
            EPMS pms = sService.getPMS();
            bufferSendApphost.save(new JBufferTicketsApphost
                    (pms.name(), hosting.toString(), typeIntegration, room, Arrays.toString(protocol)));
        }
    }

    /**
     * Alarm version of the same check-then-save rule. Like the room-status version, it lets
     * exceptions propagate.
     */
    private void verifyBufferAlarmAndSave(JAlarmClockDto hosting, EIntegrationLog typeIntegration, String room, String[] protocol) {
        if (bufferSendApphost.findByMessage(hosting.toString()).isEmpty()) {
            EPMS pms = sService.getPMS();
            bufferSendApphost.save(new JBufferTicketsApphost
                    (pms.name(), hosting.toString(), typeIntegration, room, Arrays.toString(protocol)));
        }
    }

    /**
     * Returns the text after the first element that starts with RN, or an empty string when no
     * element matches. For example, {"A", "RN 101"} gives " 101", which callers trim to "101".
     */
    private String returnNumberRoom(String[] protocol) {
        for (String room : protocol) {
            if (room.startsWith("RN")) {
                return room.substring(2, room.length());
            }
        }
        return "";
    }

    /**
     * Writes the exception message to the application log and the full exception text as an
     * integration error for the room.
     */
    private void responseErrorAlarm(Exception e, String[] protocol, EIntegrationLog typeProtocol, String room) {
        log.error("{}", e.getMessage());
        logsIntegrationService.logErrorIntegration(protocol, e.toString(), room, typeProtocol);
    }
}
