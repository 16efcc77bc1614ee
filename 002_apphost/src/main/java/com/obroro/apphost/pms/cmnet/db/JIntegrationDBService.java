/*
 * Polls the room list through JRoomService on a task that reschedules itself. Each run compares
 * the list with the snapshot kept from the previous run and pushes check-ins, transfers,
 * check-outs and status changes to JTodoHotelService. start queues the first run 30 seconds ahead,
 * and each run queues the next one from the interval settings. stop cancels the queued run and
 * clears the snapshot, so the next start resends every room. The snapshot oldList is shared by the
 * run, the lookup helpers and getOldRooms.
 */
package com.obroro.apphost.pms.cmnet.db;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
import com.obroro.apphost.pms.cmnet.db.todo.JTodoHotelService;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Recurso de integração com o banco de dados de quartos.
 *
 * A intervalos definidos nas configurações, lê a lista de quartos do banco de
 * dados e compara com a lista já carregada em memória, enviando apenas os
 * quartos alterados (checkin, checkout, transferência e status).
 */
@Component
public class JIntegrationDBService {

    private Logger log = LoggerFactory.getLogger(JIntegrationDBService.class);
    /**
     * Time of the last run whose room read returned a list. It is null after a run whose read
     * returned null, and it holds the construction time before any run.
     */
    private DateTime execTime = DateTime.now();
    @Autowired
    private ThreadPoolTaskScheduler scheduler;
    @Autowired
    private ISettingsService settingsService;
    @Autowired
    private JRoomService roomService;
    @Autowired
    private JTodoHotelService todoHotelService;
    @Autowired
    private JUHExchangeService uhExchangeService;
    @Autowired
    private IIntegrationLogRepository logIntegration;

    /**
     * Handle of the queued run. Every run replaces it, and stop and isStopped read it.
     */
    private ScheduledFuture<?> nextExecution;
    /**
     * Snapshot from the previous run. When it is empty, the next run resends every room through
     * sendRooms.
     */
    private List<JRoom> oldList = new ArrayList<>();
    /**
     * One sync run. It queues its successor before reading rooms, so the next run is already
     * scheduled even if this one throws later, and nextExecution then refers to the queued run
     * that stop cancels.
     */
    private Runnable runnable = () -> {
        //serviço de sincronismo a lista de quartos do banco de dados CMNET
        nextExecution = scheduler.schedule(this.runnable, getNextScheduling());

        List<JRoom> list = roomService.list();
        if (list != null) {
            execTime = DateTime.now();
        } else {
            // A null read counts as no rooms: the diff is empty, and because this empty list
            // becomes the snapshot, the next run does a full resend.
            list = Collections.EMPTY_LIST;
            execTime = null;
        }
        log.trace("--------LIST BD----------------");
        log.trace("SIZE: " + list.size());

        log.trace("--------OLD_LIST ------------------");
        log.trace("SIZE: " + oldList.size());
        log.trace("--------OLD_LIST FIM----------------");
        //lista de novas alterações, com base na lista atual e a anterior
        List<JRoom> diff = CollectionUtils.subtract(list, oldList).stream().collect(Collectors.toList());
        // Ordered with JRoom.compareTo, which puts vacant rooms before occupied ones.
        Collections.sort(diff);

        // Happens on the first run after start and after any read that gave no rooms. In that case
        // the loop below sends nothing, because findByNumber finds no old entry for any room.
        if (oldList.isEmpty()) {
            log.debug("oldList isEmpty");

            logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET, "Sincronizando banco de dados", ELevel.INFO, "", false));
            sendRooms();
        }

        log.trace("--------DIFF_LIST ------------------");
        log.trace("SIZE: " + diff.size());
        //envia a lista de quartos alterados
        diff.forEach(room -> {
            try {
                // Pauses 200 ms before each room, so 50 changed rooms take at least 10 seconds. An
                // interrupt is only logged and the loop continues.
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                log.error("", ex);
            }
            log.trace("--------DIFF_LIST Enviando------------------");
            log.trace("SIZE: " + diff.size());
            JRoom old = findByNumber(room.getNumber());
            // A room number missing from the snapshot is skipped in this run. It becomes part of
            // the baseline at the end and is compared from the next run on.
            if (old == null) {
                return;
            }

            log.info("------------------------------------------------------");
            if (isCheckin(old, room)) {
                log.debug("NEW: "+room);
                // A reservation number held by some room in the snapshot means the guest moved.
                // For example, snapshot room 101 occupied with reservation R7 and room 102 going
                // from vacant to occupied with R7 gives a transfer from 101 to 102.
                if (hasTransfer(room.getReservationNumber())) {
                    JRoom lastRoom = findByReservationNumber(room.getReservationNumber());

                    String reason = getUHTransferReason(lastRoom.getNumber(), room.getNumber());
                    log.info("Quarto transferido de " + lastRoom.getNumber() + " para " + room.getNumber() + " motivo: " + reason);
                    todoHotelService.transfer(lastRoom.getNumber(), room.getNumber(), room, reason);

                } else {
                    log.info("CHECKIN no quarto: " + room.getNumber());
                    todoHotelService.checkin(room);
                }
            } else if (isCheckout(old, room)) {
                log.info("CHECKOUT no quarto: " + room.getNumber());
                todoHotelService.checkout(room.getNumber());
            }
            // Sent for every changed room that had an old entry, after any check-in, transfer or
            // check-out call.
            todoHotelService.changeStatus(room);
            log.info("------------------------------------------------------");
        });
        // The fresh list becomes the baseline for the next run's diff and lookups.
        oldList = list;
    };

    /**
     * Reads the rooms again and sends all of them. Occupied rooms go as check-in, vacant rooms as
     * check-out, and any other status only as a status change. An exception on one room is only
     * logged and the loop goes on with the next room.
     */
    public void sendRooms() {
        try {
            // Reads the rooms again instead of reusing the run's list. If that read returns null,
            // forEach throws and the outer catch only logs it, so nothing is sent.
            roomService.list().forEach((JRoom room) -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    log.error("", ex);
                }
                try {
                    if (room.isOccupied()) {
                        log.info("CHECKIN no quarto: " + room.getNumber());
                        todoHotelService.checkin(room);
                    } else if (room.isVague()) {
                        log.info("CHECKOUT no quarto: " + room.getNumber());
                        todoHotelService.checkout(room.getNumber());
                    }
                    todoHotelService.changeStatus(room);
                } catch (Exception ex) {
                    log.error("", ex);
                }
            });
        } catch (Exception ex) {
            log.error("", ex);
        }

    }

    /**
     * Only a vacant-to-occupied change counts. A change from blocked to occupied is neither this
     * nor a check-out, so it only gets changeStatus.
     */
    private boolean isCheckin(JRoom old, JRoom room) {
        return old.isVague() && room.isOccupied();
    }

    private boolean isCheckout(JRoom old, JRoom room) {
        return old.isOccupied() && room.isVague();
    }

    private boolean hasTransfer(String reservation) {
        return findByReservationNumber(reservation) != null;
    }

    /**
     * Searches the previous snapshot, not the current list, and returns any matching room. A null
     * reservation matches nothing, so hasTransfer is false and the room is handled as a plain
     * check-in.
     */
    private JRoom findByReservationNumber(String reservation) {
        if (reservation == null) {
            return null;
        }
        return oldList.stream().filter(room -> reservation.equals(room.getReservationNumber())).findAny().orElse(null);
    }

    /**
     * Matches by room number in the previous snapshot and returns null for a number not seen in
     * the last run.
     */
    private JRoom findByNumber(String roomNumber) {
        return oldList.stream().filter(room -> room.getNumber().equals(roomNumber)).findAny().orElse(null);
    }

    /**
     * The delay counts from the start of the current run, because the runnable calls this before
     * reading rooms. With an interval of 5, a run starting at 10:00 queues the next one for 10:05.
     * Any database type other than ORACLE uses the PSQL interval.
     */
    private Date getNextScheduling() {
        int interval;
        if (settingsService.getTypeDataBase().equals("ORACLE")) {
            interval = settingsService.getDBInterval();
        } else {
            interval = settingsService.getPSQLDBInterval();
        }
        return DateTime.now().plusMinutes(interval).toDate();
    }

    /**
     * Does nothing when settings report no database connection, so isStopped stays true in that
     * case.
     */
    public void start() {
        if (settingsService.hasDBConnection()) {
            logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET, "Ativando servico de integração ao banco de dados", ELevel.INFO, ""));
            log.info("Ativando servico de integração ao banco de dados");
            nextExecution = scheduler.schedule(runnable, DateTime.now().plusSeconds(30).toDate());
        }
    }

    /**
     * cancel(false) does not interrupt a run that is already executing. Clearing the snapshot
     * makes the next start resend every room.
     */
    public void stop() {
        logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET, "Parando servico de integração ao banco de dados", ELevel.INFO, ""));
        log.info("Parando servico de integração ao banco de dados");
        if (nextExecution != null) {
            nextExecution.cancel(false);
        }
        if (oldList != null) {
            oldList.clear();
        }
    }

    /**
     * True before any start and after the queued run has been cancelled.
     */
    public boolean isStopped() {
        return nextExecution == null || nextExecution.isCancelled();
    }

    public boolean isRunning() {
        return !isStopped();
    }

    /**
     * Reads the database directly instead of returning the snapshot. Any exception is logged and
     * gives an empty list.
     */
    public List<JRoom> getRooms() {
        try {
            return roomService.list();
        } catch (Exception ex) {
            log.error("", ex);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Returns the snapshot field itself, which each run replaces with its own list.
     */
    public List<JRoom> getOldRooms() {
        return oldList;
    }

    public DateTime getExecTime() {
        return execTime;
    }

    /**
     * Passes the note update straight to JRoomService.
     */
    public void altera(String roomNumber, String note) {
        roomService.updateNote(roomNumber, note);
    }

    /**
     * Filters on the old and new room numbers and returns the reason of the first matching
     * exchange record, or null when none matches.
     */
    private String getUHTransferReason(String oldRoom, String newRoom) {
        Map<EUhExchangeCriteria, Object> criteria = new HashMap<>();
        criteria.put(EUhExchangeCriteria.ROOM_OLD_EQ, oldRoom);
        criteria.put(EUhExchangeCriteria.ROOM_NEW_EQ, newRoom);

        List<JUHExchange> list = readInCheckinTransfers(criteria);
        return list.isEmpty() ? null : list.get(0).getReason();
    }

    /**
     * Hands the criteria map unchanged to JUHExchangeService.
     */
    public List<JUHExchange> readInCheckinTransfers(Map<EUhExchangeCriteria, Object> criteria) {
        return uhExchangeService.readInCheckinTransfers(criteria);
    }

}
