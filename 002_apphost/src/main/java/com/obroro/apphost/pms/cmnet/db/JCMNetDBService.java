/*
 * Polls the CMNet room list on a Spring task scheduler and turns changes between two snapshots
 * into checkin, transfer, checkout and status calls on the hotel service. start schedules the
 * first pass 30 seconds out. Each pass schedules the next one before doing its work, compares the
 * fresh list with oldList, and then replaces oldList. stop cancels the pending pass and clears
 * oldList, so the next pass after a restart resends every room through sendRooms.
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

@SuppressWarnings("unchecked")
@Component
public class JCMNetDBService {

	private Logger log = LoggerFactory.getLogger(JCMNetDBService.class);

	/**
	 * Time of the latest poll, set right after the room list is read; it starts at construction
	 * time.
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

	private ScheduledFuture<?> nextExecution;

	/**
	 * Snapshot from the previous pass. It is empty before the first pass and after stop, and that
	 * empty state triggers a full resend.
	 */
	private List<JRoom> oldList = new ArrayList<JRoom>();
	
	private Runnable runnable = () -> {

		// Rescheduling first keeps the chain alive even if the work below throws.
		nextExecution = scheduler.schedule(this.runnable, getNextScheduling());

		final List<JRoom> list = roomService.list();
		execTime = DateTime.now();

		log.trace("--------LIST BD----------------");
		log.trace("SIZE: " + list.size());
		log.trace("--------OLD_LIST ------------------");
		log.trace("SIZE: " + oldList.size());
		log.trace("--------OLD_LIST FIM----------------");

        // Keeps the rooms from the new list that have no equal entry in the old one, meaning new
        // or changed rooms by JRoom equality.
        List<JRoom> diff = CollectionUtils.subtract(list, oldList).stream().collect(Collectors.toList());

	    Collections.sort(diff);

		// On a first pass every room is sent in full. The diff loop then does nothing, since
		// findByNumber finds no old room to compare with.
		if (oldList.isEmpty()) {
			log.debug("oldList isEmpty");
			
			logIntegration.save( new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET,"Sincronizando banco de dados", ELevel.INFO,"",false));

			sendRooms();
		}

		log.trace("--------DIFF_LIST ------------------");
		log.trace("SIZE: " + diff.size());
		diff.forEach(room -> {

            try {
                // A 200 ms pause comes before each room, so a list of 50 changed rooms takes at
                // least 10 seconds.
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                log.error("", ex);
            }
			log.trace("--------DIFF_LIST Enviando------------------");
			log.trace("SIZE: " + diff.size());
			JRoom old = findByNumber(room.getNumber());

			if (old == null)
				return;

			log.info("------------------------------------------------------");
			log.debug("NEW: " + room);

			if (isCheckin(old, room)) {

				// A checkin whose reservation number already belongs to a room in the previous
				// snapshot is treated as a move from that room.
				if (hasTransfer(room.getReservationNumber())) {
					
					JRoom lastRoom = findByReservationNumber(room.getReservationNumber());
					
					// May be null when no exchange record matches the old and new room numbers.
					String reason = this.getUHTransferReason(lastRoom.getNumber(), room.getNumber());
					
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
			
			// Status is sent for every changed room, whether or not it also triggered a checkin or
			// checkout.
			todoHotelService.changeStatus(room);

			log.info("------------------------------------------------------");
		});

		oldList = list;
	};
	
	public void sendRooms() {
		final List<JRoom> list = roomService.list();
		
		list.forEach(room -> {

            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                log.error("", ex);
            }

			// Rooms that are neither occupied nor vague get only the status update.
			if (room.isOccupied()) {
				log.info("CHECKIN no quarto: " + room.getNumber());
				todoHotelService.checkin(room);
			} else if (room.isVague()) {
				log.info("CHECKOUT no quarto: " + room.getNumber());
				todoHotelService.checkout(room.getNumber());
			}

			todoHotelService.changeStatus(room);
		});
	}

	private boolean isCheckin(JRoom old, JRoom room) {
		return old.isVague() && room.isOccupied();
	}

	private boolean isCheckout(JRoom old, JRoom room) {
		return old.isOccupied() && room.isVague();
	}

	private boolean hasTransfer(String reservation) {
		return findByReservationNumber(reservation) != null;
	}

	private JRoom findByReservationNumber(String reservation) {
		
		if (reservation == null) {
			return null;
		}
		
		return oldList 
				.stream()
				.filter(room ->  reservation.equals(room.getReservationNumber()))
				.findAny()
				.orElse(null);
	}

	private JRoom findByNumber(String roomNumber) {
		return oldList
				.stream()
				.filter(room -> room.getNumber().equals(roomNumber))
				.findAny()
				.orElse(null);
	}

	private Date getNextScheduling() {
		int interval = settingsService.getCMnetDBInterval();
		// The interval setting is in minutes; a value of 5 schedules the next pass five minutes
		// from now.
		return DateTime.now().plusMinutes(interval).toDate();
	}

	public void start() {
		if(settingsService.hasCMNetDBConnection()) {
			logIntegration.save( new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET,
					"Ativando servico de comunicação ao banco de dados do CMNet", ELevel.INFO,""));

			log.info("Ativando servico de comunicação ao banco de dados do CMNet");
			nextExecution = scheduler.schedule(runnable, DateTime.now().plusSeconds(30).toDate());
		}
	}

	public void stop() {
		logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET,
				"Parando servico de comunicação ao banco de dados do CMNet", ELevel.INFO, ""));

		log.info("Parando servico de comunicação ao banco de dados do CMNet");
		if (nextExecution != null) {
			// Passing false lets a pass that is already running finish instead of interrupting it.
			nextExecution.cancel(false);
		}
		oldList.clear();
	}

	public boolean isStopped() {
		// A service that was never started counts as stopped, as does one whose pending pass was
		// cancelled.
		return nextExecution == null || nextExecution.isCancelled();
	}

	public boolean isRunning() {
		return !isStopped();
	}

	public List<JRoom> getRooms() {
		return roomService.list();
	}

	public List<JRoom> getOldRooms() {
		// Returns the live snapshot list, which the next pass replaces.
		return oldList;
	}

	public DateTime getExecTime() {
		return this.execTime;
	}

	public void altera(String roomNumber, String note) {
		roomService.updateNote(roomNumber, note);
	}
	
	private String getUHTransferReason(String oldRoom, String newRoom) {
		Map<EUhExchangeCriteria, Object> criteria = new HashMap<EUhExchangeCriteria, Object>();
		
		criteria.put(EUhExchangeCriteria.ROOM_OLD_EQ, oldRoom);
		criteria.put(EUhExchangeCriteria.ROOM_NEW_EQ, newRoom);
		
		List<JUHExchange> list = readInCheckinTransfers(criteria);
		
		// Only the first matching exchange record supplies the reason.
		return list.isEmpty() ? null: list.get(0).getReason();
	}

	public List<JUHExchange> readInCheckinTransfers(Map<EUhExchangeCriteria, Object> criteria) {
		return uhExchangeService.readInCheckinTransfers(criteria);
	}

}
