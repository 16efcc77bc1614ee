/*
 * onConnected reads every buffered ticket and passes each one to resend. resend parses the stored
 * JSON message into the DTO for the ticket's type, deletes the row and calls the matching
 * JHotelApiService method with the room and protocol. Tickets are handled one at a time on the
 * calling thread, and a failure on one is logged while the rest still go.
 */
package com.obroro.apphost.ws;

import com.google.gson.Gson;
import com.obroro.apphost.apiclient.JHotelApiService;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.dto.JAlarmClockDto;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.pms.buffer.tickets.JBufferTicketsApphost;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsApphostRepository;
import com.obroro.apphostwsclient.listeners.OnConnectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * When the websocket link with the AppHost comes up, sends again the tickets that could not reach
 * it. Each ticket leaves the buffer as it is sent; a new failure puts it back.
 */
@Component
public class JSendTicketBufferToAppHost implements OnConnectionListener {

    private final Logger log = LoggerFactory.getLogger(JSendTicketBufferToAppHost.class);

    @Autowired
    private IBufferTicketsApphostRepository bufferApphost;

    @Autowired
    private JHotelApiService apiService;

    @Override
    public void onConnected() {
        // Sorting is by ticket type only, so tickets need not be replayed in the order they were
        // buffered.
        bufferApphost.findAllByOrderByTypeTicketAsc().forEach(this::resend);
    }

    private void resend(JBufferTicketsApphost ticket) {
        // The API methods take the protocol as a String array, so the single value is wrapped in
        // one.
        String[] protocol = {ticket.getProtocol()};
        Gson gson = new Gson();
        try {
            switch (ticket.getTypeTicket()) {
                case CHECKIN:
                    // The message is parsed before the delete, so a malformed message throws and
                    // the ticket stays in the buffer.
                    JHostingDto checkin = gson.fromJson(ticket.getMessage(), JHostingDto.class);
                    // The row is deleted before the call. An exception from the call itself is
                    // logged below, and the loop moves on to the next ticket.
                    bufferApphost.delete(ticket);
                    apiService.checkin(ticket.getRoom(), checkin, protocol);
                    break;
                case CHECKOUT:
                    JHostingDto checkout = gson.fromJson(ticket.getMessage(), JHostingDto.class);
                    bufferApphost.delete(ticket);
                    apiService.checkout(ticket.getRoom(), checkout, protocol);
                    break;
                case GUEST_CHANGE:
                    JHostingDto change = gson.fromJson(ticket.getMessage(), JHostingDto.class);
                    bufferApphost.delete(ticket);
                    apiService.changeDataGuest(ticket.getRoom(), change, protocol);
                    break;
                case ROOM_STATUS:
                    // Room status messages hold a JRoom, not a hosting DTO.
                    JRoom room = gson.fromJson(ticket.getMessage(), JRoom.class);
                    bufferApphost.delete(ticket);
                    apiService.changeStatus(ticket.getRoom(), room, protocol);
                    break;
                case ALARM_PMS:
                    JAlarmClockDto alarm = gson.fromJson(ticket.getMessage(), JAlarmClockDto.class);
                    bufferApphost.delete(ticket);
                    // ALARM_PMS replays as a new wake-up and ALARM_CANCEL_PMS as a cancel, both
                    // with the same alarm DTO.
                    apiService.wakeUpNew(ticket.getRoom(), alarm, protocol);
                    break;
                case ALARM_CANCEL_PMS:
                    JAlarmClockDto cancel = gson.fromJson(ticket.getMessage(), JAlarmClockDto.class);
                    bufferApphost.delete(ticket);
                    apiService.wakeUpCancel(ticket.getRoom(), cancel, protocol);
                    break;
                // Other ticket types are neither sent nor deleted, so they stay buffered and are
                // read again on every connect.
                default:
                    log.warn("Bilhete mantido no buffer (sem reenvio para o tipo {}): {}", ticket.getTypeTicket(), ticket);
                    break;
            }
        } catch (Exception ex) {
            // Parse and send failures are caught per ticket, so one bad ticket does not stop the
            // remaining ones.
            log.error("Falha ao reenviar bilhete do buffer: " + ticket, ex);
        }
    }
}
