package com.obroro.apphost.pms.cmnet.db.todo;

import com.obroro.apphost.apiclient.JHotelApiService;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.exceptions.JProtocolException;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.cmnet.db.JRoom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JTodoHotelService {

	private Logger log = LoggerFactory.getLogger(JTodoHotelService.class);

	@Autowired
	private JHotelApiService apiService;
	@Autowired
	private JLogsIntegration logsIntegrationService;

	/**
	 * This single-element array is passed as the source argument to every API call and to the
	 * error log.
	 */
	private static final String[] CNNET_DB_ACCESS = { "Banco de dados CMNET!" };

	/**
	 * Sends the check-in to {@link JHotelApiService}; protocol errors are logged.
	 * 
	 * @param room
	 */
	public void checkin(JRoom room) {
		log.info("Enviando checkin para todo. Quarto: " + room.getNumber());
		log.info("Quarto enviado: " + room);

		// Only JProtocolException is caught and logged under CHECKIN; any other exception reaches
		// the caller.
		try {
			apiService.checkin(room.getNumber(), room.toHostingDto(), CNNET_DB_ACCESS);
		} catch (JProtocolException ex) {
			logsIntegrationService.logErrorIntegration(CNNET_DB_ACCESS, ex.getMessage(), room.getNumber(), EIntegrationLog.CHECKIN);
		}
	}

	/**
	 * Sends the check-out to {@link JHotelApiService}.
	 * 
	 * @param roomNumber
	 */
	public void checkout(String roomNumber) {
		log.info("Enviando checkout para o todo. Quarto:  " + roomNumber);

		// No hosting data is sent and nothing is caught here, so anything the API throws reaches
		// the caller.
		apiService.checkout(roomNumber, null, CNNET_DB_ACCESS);
	}

	/**
	 * Sends the room change with its reason to {@link JHotelApiService}; protocol errors are logged.
	 * 
	 * @param old
	 * @param newRoom
	 * @param data
	 * @param reason
	 */
	public void transfer(String old, String newRoom, JRoom data, String reason) {
		log.info("Enviando transferencia para o todo. De: " + old + " Para: " + newRoom + " motivo: " + reason);

		try {
			apiService.roomChangeWithReason(old, newRoom, data.toHostingDto(), CNNET_DB_ACCESS, reason);
		} catch (JProtocolException ex) {
			// The failure is recorded against the destination room, not the old one.
			logsIntegrationService.logErrorIntegration(
				CNNET_DB_ACCESS, 
				ex.getMessage(), 
				newRoom, 
				EIntegrationLog.MOVE_BD_CMNET
			);
		}
	}

	/**
	 * Sends the room status to {@link JHotelApiService}; rooms without a numeric number are rejected.
	 * 
	 * @param room
	 */
	public void changeStatus(JRoom room) {
		log.info("Enviando mudanca de status o todo. Quarto: " + room.getNumber());

		// Only all-digit numbers go on: "101" is sent, while "101A" or "" is logged and dropped
		// without calling the API.
		if (room.getNumber().isEmpty() || !room.getNumber().matches("^[0-9]+$")) {
			log.error("Protocolo rejeitado: " + room.toRoomDto().toString());
			return;
		}
		apiService.changeStatus(room.getNumber(), room.toRoomDto(), CNNET_DB_ACCESS);
	}
}
