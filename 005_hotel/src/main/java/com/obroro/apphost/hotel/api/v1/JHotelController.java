package com.obroro.apphost.hotel.api.v1;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JErrors;
import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.websocket.JMinibarTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckoutTicket;
import com.obroro.apphost.commons.entity.websocket.JRoomNote;
import com.obroro.apphost.commons.entity.websocket.JRoomStatusTicket;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.commons.exceptions.JProtocolException;
import com.obroro.apphost.commons.util.JConvertEntityDtoToEntity;
import com.obroro.apphost.commons.util.JIsValidateProtocol;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.database.JServiceLocator;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JHostingService;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JRoomService;
import com.obroro.apphost.database.service.JWebSocketEventService;
import com.obroro.apphost.hotel.asterisk.JVoiceMailService;
import com.obroro.apphost.hotel.service.JPMSEmmiter;
import com.obroro.apphost.hotel.service.JResponse;
import com.obroro.apphost.hotel.service.JSessionService;
import com.obroro.apphost.hotel.service.JToDoEmmiter;
import com.obroro.apphost.hotel.service.alarmclock.JAlarmClockScheduler;
import com.obroro.apphost.hotel.service.alarmclock.JVoiceMailReloadScheduler;
import com.obroro.apphost.hotel.service.pbx.JPBXService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * PMS API ROOM endpoint
 */
@RestController
@RequestMapping("/api/v1/rooms")
@Api(value = "room", description = "Operações sobre quartos do Hotel")
public class JHotelController {

	Logger log = Logger.getLogger(JHotelController.class);

	@Autowired
	private JPBXService pbxService;

	@Autowired
	private JRoomService roomService;

	@Autowired
	private JHostingService hostingService;

	@Autowired
	private JPMSEmmiter pmsEmmiter;

	@Autowired
	private JToDoEmmiter toDoEmmiter;

	/**
	 * Its reloadVoiceMail is called only when the PBX type is ISION, after the hosting and
	 * extension changes of a request are done.
	 */
	@Autowired
	private JVoiceMailReloadScheduler fileSynchronizer;

	@Autowired
	private JVoiceMailService voiceMailService;

	@Autowired
	private JIntegrationLogService integrationLogService;

	@Autowired
	private JExtensionService extensionService;

	@Autowired
	private JPropertyService propertyService;

	@Autowired
	private JAlarmClockScheduler alarmClockScheduler;

	@Autowired
	private JWebSocketEventService webSocketMsgService;

	@Autowired
	private JSessionService sessionService;

	/**
	 * Returns every room with its guest field filled from that room's hostings, which takes one
	 * hosting lookup per room.
	 */
	@GetMapping
	public ResponseEntity<?> list() {
		List<JRoom> list = roomService.readAll();
		list.forEach(r -> r.setGuest(hostingService.readHostingByRoom(r.getNumber())));
		return ResponseEntity.ok(list);
	}

	/**
	 * Uses readByNumberOrCreate rather than readByNumber, so this endpoint has no not-found
	 * branch, unlike the write endpoints below.
	 */
	@GetMapping("/{number}")
	public ResponseEntity<?> list(@PathVariable String number) {
		JRoom room = roomService.readByNumberOrCreate(number);
		room.setGuest(hostingService.readHostingByRoom(room.getNumber()));
		return ResponseEntity.ok(room);
	}

	/**
	 * Answers 202 with the received DTO even when the checkin work inside the try block fails,
	 * because that failure is only written to the integration log.
	 */
	@ApiOperation(value = "Recebe os dados de checkin do PMS", notes = "Recebe os dados de checkin do PMS para liberação do ramal do quarto, para realizar chamadas e atualização do sistema de gestão de governança (To.Do) quando houver ", response = JHostingDto.class)
	@ApiResponses(value = { @ApiResponse(code = 202, message = "Checkin aceito pelo sistema de integração hoteleira Acme") })
	@PostMapping("/{number}/checkin")
	public ResponseEntity<?> checkin(@PathVariable("number") String number, @RequestBody JHostingDto hostingDto) {
		// An unknown room stops the request with 404 before anything is validated or stored.
		JRoom room = roomService.readByNumber(number);
		if (room == null) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			JResponse<String> response = new JResponse("Esse quarto não existe");
			return new ResponseEntity(response, HttpStatus.NOT_FOUND);
		}

		// Only the checkout date is validated; a failure returns 406 with a plain string body
		// instead of a JResponse.
		JErrors errorDateCheckout = JIsValidateProtocol.isDateValid(hostingDto.getCheckoutDate());
		if(!errorDateCheckout.isStatus()) {
			return new ResponseEntity("Checkout " + errorDateCheckout.getMsgError(),HttpStatus.NOT_ACCEPTABLE);
		}
		
		// Any exception from conversion, hosting removal, room checkin or the PBX calls is logged
		// as a CHECKIN error and swallowed, and execution continues to the event and the 202.
		try {
			JHosting hosting = JConvertEntityDtoToEntity.hostingDtoToHosting(hostingDto);
			log.info("Checkin no quarto " + number + " compartilhado: " + hosting.isShared());
			// A non-shared checkin first removes every hosting of the room so the new guest
			// replaces them; a shared checkin keeps the existing hostings alongside the new one.
			if(!hosting.isShared())
				hostingService.deleteByRoomNumber(number);
			roomService.checkin( number, hosting);
			// Extension tickets are sent only for ISION or FLUX; other PBX types still get the
			// room checkin but no PBX traffic.
			if( propertyService.getPBXType() == EPBXType.ISION || 
					propertyService.getPBXType() == EPBXType.FLUX) {
				checkinExtension( extensionService.readExtensionsByRoom(number), hosting , number);
			}
			if( propertyService.getPBXType() == EPBXType.ISION ) {
				fileSynchronizer.reloadVoiceMail();				
			}
		}catch (Exception e) {
			integrationLogService.error(e.getLocalizedMessage(), e.getMessage(), number, EIntegrationLog.CHECKIN,false);
		}
			
		// The event is built from the room read before the checkin and from the raw DTO, not from
		// the stored hosting.
		toDoEmmiter.emmit(JWebSocketEvent.checkinEvent(room, hostingDto));
		integrationLogService.info(EIntegrationLog.CHECKIN, new Gson().toJson(hostingDto), number,false);
		@SuppressWarnings({ "rawtypes", "unchecked" })
		JResponse<JHostingDto> response = new JResponse(hostingDto);
		return ResponseEntity.status(HttpStatus.ACCEPTED).body(response);
	}

	/**
	 * The body is optional: without it, every hosting of the room is removed and the response and
	 * log carry a null DTO, which Gson serialises as "null".
	 */
	@ApiOperation(value = "Recebe os dados de checkout do PMS", notes = "Recebe os dados de checkout do PMS para bloqueio do ramal do quarto, para não realizar chamadas e atualização do sistema de gestão de governança (To.Do) quando houver ", response = JHostingDto.class)
	@ApiResponses(value = { @ApiResponse(code = 202, message = "Checkout aceito pelo sistema de integração hoteleira Acme") })
	@PostMapping("/{number}/checkout")
	public ResponseEntity<?> checkout(@PathVariable("number") String number,
			@RequestBody(required = false) JHostingDto hostingDto) {
		JRoom room = roomService.readByNumber(number);
		if (room == null) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			JResponse<String> response = new JResponse("Esse quarto não existe");
			return new ResponseEntity(response, HttpStatus.NOT_FOUND);
		}
		// Date validation runs only when a body was sent.
		if (hostingDto != null) {
			JErrors errorDateCheckout = JIsValidateProtocol.isDateValid(hostingDto.getCheckoutDate());
			if (!errorDateCheckout.isStatus()) {
				return new ResponseEntity("Checkout " + errorDateCheckout.getMsgError(), HttpStatus.NOT_ACCEPTABLE);
			}
		}
		// Sharing is decided before the deletion below, because afterwards the count would already
		// be reduced.
		boolean isShared = hostingService.readHostingByRoom(number).size() > 1;
		// A non-blank reservation number removes only that reservation's hosting. For example, a
		// room with hostings R1 and R2 and a body with R1 loses R1, keeps R2, and isShared is
		// true.
		if (hostingDto != null && !JStringUtils.isBlank(hostingDto.getNumberReservation())) {
			log.info("Checkout no quarto " + number + " reserva: " + hostingDto.getNumberReservation());
			hostingService.deleteByReservationNumber(number, hostingDto.getNumberReservation());
		} else {
			log.info("Checkout no quarto " + number);
			hostingService.deleteByRoomNumber(number);
		}
		// Stays null unless the PBX type is ISION or FLUX; the re-checkin below is guarded by the
		// same PBX test, so it never receives the null list.
		List<JExtension> extensions = null;
		if (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX) {
			extensions = extensionService.readExtensionsByRoom(number);
			// Every extension of the room is checked out, even in a shared room; the shared branch
			// below checks them in again for a remaining guest.
			checkoutExtension(extensions, number);
		}
		if (isShared) {
			List<JHosting> list = hostingService.readHostingByRoom(number);
			room.setGuest(list);
			// In the R1/R2 example, R2 is the first remaining hosting, so the extensions are
			// checked in again with R2's data.
			if (!list.isEmpty() && (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX)) {
				checkinExtension(extensions, list.get(0), number);
			}
		}
		if (propertyService.getPBXType() == EPBXType.ISION) {
			fileSynchronizer.reloadVoiceMail();
		}
		// The room carries the refreshed guest list only in the shared case; otherwise its guest
		// field is left as read.
		toDoEmmiter.emmit(JWebSocketEvent.checkoutEvent(room));
		@SuppressWarnings({ "rawtypes", "unchecked" })
		JResponse<JHostingDto> response = new JResponse(hostingDto);
		integrationLogService.info(EIntegrationLog.CHECKOUT, new Gson().toJson(hostingDto), number,false);
		return ResponseEntity.status(HttpStatus.ACCEPTED).body(response);
	}

	/**
	 * Builds the same ticket as checkinExtension but sends only its extension to
	 * pbxService.changedata. On ISION it also clears each extension's voicemail and passes 0 to
	 * notifyMailbox.
	 */
	private void changeDataExtension(List<JExtension> extensions, JHosting lodging, String roomNumber) {
		extensions.forEach(ext -> {
			JPBXCheckinTicket checkin = JPBXCheckinTicket.fromLodgingAndExtension(ext, lodging, roomNumber,
					propertyService.getSettingsDisplayName());
			pbxService.changedata(checkin.getExtension());
			if (propertyService.getPBXType() == EPBXType.ISION) {
				voiceMailService.cleanVoiceMail(ext.getExtensionNumber());
				pbxService.notifyMailbox(ext, 0);
			}
		});
	}

	/**
	 * Sends one checkin ticket per extension, built from the hosting, room number and configured
	 * display name. On ISION it clears that extension's voicemail and passes 0 to notifyMailbox so
	 * the new guest does not inherit messages.
	 */
	private void checkinExtension(List<JExtension> extensions, JHosting lodging, String roomNumber) {
		extensions.forEach(ext -> {
			JPBXCheckinTicket checkin = JPBXCheckinTicket.fromLodgingAndExtension(ext, lodging, roomNumber,
					propertyService.getSettingsDisplayName());
			pbxService.checkin(checkin);
			if (propertyService.getPBXType() == EPBXType.ISION) {
				voiceMailService.cleanVoiceMail(ext.getExtensionNumber());
				pbxService.notifyMailbox(ext, 0);
			}
		});
	}

	/**
	 * Sends one checkout ticket per extension and, on ISION, clears its voicemail. It then cancels
	 * every alarm of the room, so alarm cancellation happens only where callers reach this helper,
	 * which is only for ISION or FLUX.
	 */
	private void checkoutExtension(List<JExtension> extensions, String roomNumber) {
		extensions.forEach(ext -> {
			JPBXCheckoutTicket checkout = JPBXCheckoutTicket.fromExtension(ext, roomNumber);
			pbxService.checkout(checkout);
			if (propertyService.getPBXType() == EPBXType.ISION) {
				voiceMailService.cleanVoiceMail(ext.getExtensionNumber());
				pbxService.notifyMailbox(ext, 0);
			}
		});

		// Alarms are fetched through the static JServiceLocator instead of an injected service.
		List<JAlarmClock> alarms = JServiceLocator.getAlarmClockService().readAllAlarms(roomNumber);
		// An empty alarm list is logged at debug level and ends the method.
		if (alarms.isEmpty()) {
			log.debug("Lista de alarmes para o quarto " + roomNumber + " esta vazia!");
			return;
		}
		alarms.forEach(alarm -> {
			alarmClockScheduler.cancelAlarm(alarm);
		});
	}

	/**
	 * Moves a guest from room number to room to. The existing hosting row is reused with the new
	 * data and pointed at the new room. The old room's hostings are removed and its extensions
	 * checked out, then the new room is checked in, and in a shared room the remaining guest is
	 * checked in again on the old room's extensions.
	 */
	@ApiOperation(value = "Recebe os dados de atualização do hospede ou troca de quarto do PMS", notes = "Recebe os dados do PMS de atualização do hospede ou troca do hóspede de um quarto para outro e atualização do sistema de gestão de governança (To.Do) quando houver ", response = JHostingDto.class)
	@ApiResponses(value = { @ApiResponse(code = 202, message = "Alterações aceitas pelo sistema de integração hoteleira Acme") })
	@PostMapping("/{number}/change")
	public ResponseEntity<?> change(@PathVariable("number") String number, @RequestParam(required = true) String to,
			@RequestBody JHostingDto hostingDto, @RequestParam(required = false) String reason) {

		/* Não tem nenhum hospede na origem */
		if (!hostingService.existsHostingForRoom(number)) {
			// With no hosting in the source room, the error is logged as ROOM_MOVE and the request
			// ends with 404.
			@SuppressWarnings({ "rawtypes", "unchecked" })
			JResponse<JHostingDto> response = new JResponse("Erro ao realizar troca de quarto, pois o quarto informado não esta em checkin!");			
			integrationLogService.error(hostingDto.toString(), response.getErrors().get(0), number,EIntegrationLog.ROOM_MOVE,false);
			return new ResponseEntity(response, HttpStatus.NOT_FOUND);
		}
		 
		// Validation runs after the existence check, so a room without guests reports 404 even
		// when the date is also bad.
		JErrors errorDateCheckout = JIsValidateProtocol.isDateValid(hostingDto.getCheckoutDate());
		if(!errorDateCheckout.isStatus()) {
			return new ResponseEntity("Checkout " + errorDateCheckout.getMsgError(),HttpStatus.NOT_ACCEPTABLE);
		}
		
		// Read before the move so the moved guest still counts; two or more hostings make the old
		// room shared.
		boolean sharedRoom = hostingService.readHostingByRoom(number).size() > 1;
		JHosting hosting;
		// With a reservation number, the hosting of that reservation is moved; otherwise the
		// room's first hosting is moved.
		if (hostingDto != null && !JStringUtils.isBlank(hostingDto.getNumberReservation())) {
			log.info("Mudando hospede do quarto " + number + " para o quarto " + to + " reserva: "
					+ hostingDto.getNumberReservation());
			/* Tem que tratar habitação compartilhada */
			hosting = hostingService.readByReservationNumber(number, hostingDto.getNumberReservation());
		} else {
			log.info("Mudando hospede do quarto " + number + " para o quarto " + to);
			hosting = hostingService.readHostingByRoom(number).get(0);
		}
 
		/* Checkin no novo quarto */
		JHosting newData = JConvertEntityDtoToEntity.hostingDtoToHosting(hostingDto);
		// Copying the existing id makes the update below rewrite that hosting row instead of
		// adding a new one.
		newData.setId(hosting.getId());
		JRoom old = roomService.readByNumber(number);
		// The target room is read without a not-found check.
		JRoom newRoom = roomService.readByNumber(to);
		newRoom.setGuest(Arrays.asList(newData));
		newData.setRoom(newRoom);
		// The rewritten hosting is saved before the old room's hostings are removed below.
		hostingService.update(newData);

		/* Checkout no quarto antigo */
		log.info("Checkout no quarto " + number);

		/* Tem que tratar habitação compartilhada */
		if (JStringUtils.isBlank(hostingDto.getNumberReservation())) {
			// Without a reservation number, every hosting of the old room is removed; with one,
			// only that reservation is.
			hostingService.deleteByRoomNumber(old.getNumber());
		} else {
			hostingService.deleteByReservationNumber(old.getNumber(), hostingDto.getNumberReservation());
		}
		if (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX) {
			// Checks out the old room's extensions and cancels its alarms before the new room is
			// checked in.
			checkoutExtension(extensionService.readExtensionsByRoom(old.getNumber()), number);
		}
		/* Checkin no novo quarto */
		log.info("Checkin no quarto " + to);
		// The new room is checked in with the same entity that was just saved with the reused id.
		roomService.checkin(to, newData);
		if (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX) {
			checkinExtension(extensionService.readExtensionsByRoom(newRoom.getNumber()), newData, to);
		}
		// On ISION, voicemail is reloaded here and again after the old room is handled.
		if (propertyService.getPBXType() == EPBXType.ISION) {
			fileSynchronizer.reloadVoiceMail();
		}
		/* Checkin no quarto antigo */
		if (sharedRoom) {
			// For example, with three guests in the old room and one moved, two remain, and the
			// old room's extensions are checked in with the first of them.
			List<JHosting> list = hostingService.readHostingByRoom(number);
			old.setGuest(list); 
			if (!list.isEmpty() && (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX)) { 
				checkinExtension(extensionService.readExtensionsByRoom(old.getNumber()), list.get(0), old.getNumber());
			}
		}
		if (propertyService.getPBXType() == EPBXType.ISION) {
			fileSynchronizer.reloadVoiceMail();
		}
		// The reason query parameter is optional and may reach the event as null.
		toDoEmmiter.emmit(JWebSocketEvent.roomChangeEvent(old, newRoom, reason, hostingDto));
		@SuppressWarnings({ "rawtypes", "unchecked" })
		JResponse<JHostingDto> response = new JResponse(hostingDto);
		integrationLogService.info(EIntegrationLog.ROOM_MOVE, new Gson().toJson(hostingDto) + " - Recebido", number + " -> " + to,false);
		return ResponseEntity.status(HttpStatus.ACCEPTED).body(response);
	}

	/**
	 * Replaces a current guest's data in place: the stored hosting keeps its id and room, and
	 * everything else comes from the DTO.
	 */
	@ApiOperation(value = "Recebe os dados de atualização do hospede ou troca de quarto do PMS", notes = "Recebe os dados do PMS de atualização do hospede ou troca do hóspede de um quarto para outro e atualização do sistema de gestão de governança (To.Do) quando houver ", response = JHostingDto.class)
	@ApiResponses(value = { @ApiResponse(code = 202, message = "Alterações aceitas pelo sistema de integração hoteleira Acme") })
	@PostMapping("/{number}/changedata")
	public ResponseEntity<?> changeDataGuest(@PathVariable("number") String number,
			@RequestBody JHostingDto hostingDto ) {
		JRoom room = roomService.readByNumber(number);
		if (room == null) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			JResponse<String> response = new JResponse("Esse quarto não existe");
			return new ResponseEntity(response, HttpStatus.NOT_FOUND);
		}
		// A room that exists but has no hosting also answers 404, with a different message.
		if (!hostingService.existsHostingForRoom(number)) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			JResponse<JHostingDto> response = new JResponse("Não existe hospede nesse quarto");
			return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
		}
		
		// Runs after both existence checks, so a bad date is reported only for an occupied room.
		JErrors errorDateCheckout = JIsValidateProtocol.isDateValid(hostingDto.getCheckoutDate());
		if(!errorDateCheckout.isStatus()) {
			return new ResponseEntity("Checkout " + errorDateCheckout.getMsgError(),HttpStatus.NOT_ACCEPTABLE);
		}

		 
		final JHosting dbHosting; 
		// A blank reservation number selects the room's first hosting; otherwise the hosting with
		// that reservation is chosen.
		if (JStringUtils.isBlank(hostingDto.getNumberReservation())) {
			dbHosting = hostingService.readHostingByRoom(number).get(0);
		} else { 
			dbHosting = hostingService.readByReservationNumber(number, hostingDto.getNumberReservation());
		}
		log.info("Change Data Guest do quarto " + number);
		JHosting hosting = JConvertEntityDtoToEntity.hostingDtoToHosting(hostingDto);
		// Reusing the stored id and room makes the update overwrite that hosting rather than
		// create one.
		hosting.setId(dbHosting.getId());
		hosting.setRoom(room);
		hostingService.update(hosting);
		// Extensions receive changedata instead of a checkin, so the guest's data changes on the
		// PBX without a checkout or checkin.
		if (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX) {
			List<JExtension> extensions = extensionService.readExtensionsByRoom(room.getNumber());
			changeDataExtension(extensions, hosting, number);
		}
		if (propertyService.getPBXType() == EPBXType.ISION) {
			fileSynchronizer.reloadVoiceMail();
		}
		// The event is built from the received DTO, not from the saved entity.
		toDoEmmiter.emmit(JWebSocketEvent.roomChangeGuestEvent(room, hostingDto));
		@SuppressWarnings({ "rawtypes", "unchecked" })
		JResponse<JHostingDto> response = new JResponse(hostingDto);
		integrationLogService.info(EIntegrationLog.GUEST_CHANGE, new Gson().toJson(hostingDto), number,false);
		return ResponseEntity.status(HttpStatus.ACCEPTED).body(response);		
	}
	
	@PostMapping("/{number}/status")
	public ResponseEntity<?> updateStatus(@PathVariable String number, @RequestBody JRoomStatusTicket ticket){
		log.info("Ticket recebido: " + ticket);
		ticket.setRoomNumber(number);
		JWebSocketEvent event = JWebSocketEvent.roomStatusEvent(ticket);
		pmsEmmiter.emmit(event);
		return ResponseEntity.ok(null);
	}
	
	/**
	 * Same flow as updateStatus: the path number is stamped on the note and the note is forwarded
	 * through pmsEmmiter with an empty 200.
	 */
	@PostMapping("/{number}/note")
	public ResponseEntity<?> updateNote(@PathVariable String number, @RequestBody JRoomNote ticket){
		log.info("Ticket recebido: " + ticket);
		ticket.setRoomNumber(number);
		JWebSocketEvent event = JWebSocketEvent.roomNoteEvent(ticket);		
		pmsEmmiter.emmit(event);
		return ResponseEntity.ok(null);
	}
	
	/**
	 * Overwrites the stored room with the request body; setting the path number and the stored id
	 * below makes the update hit the existing row whatever the body says.
	 */
	@ApiOperation(value = "Recebe os dados de atualização referente ao quarto", notes = "Recebe os dados do PMS com informações referente ao quarto e atualiza o sistema de gestão de governança (To.Do) quando houver ", response = JHostingDto.class)
	@ApiResponses(value = { @ApiResponse(code = 204, message = "Dados atualizado pelo sistema de integração hoteleira Acme") })
	@PutMapping("/{number}")
	public ResponseEntity<JResponse> update(@PathVariable String number, @RequestBody JRoom room) {
		JRoom r = roomService.readByNumber(number);
		if (r == null) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			JResponse<String> response = new JResponse("Esse quarto não existe");
			return new ResponseEntity(response, HttpStatus.NOT_FOUND);
		}
		// Any number or id sent in the body is replaced, so a room cannot be renumbered through
		// this endpoint.
		room.setNumber(number);
		room.setId(r.getId());
		roomService.update(room);
		toDoEmmiter.emmit(JWebSocketEvent.roomUpdateEvent(room));
		return ResponseEntity.ok(new JResponse(room));
	}
	
	/**
	 * Forwards the minibar ticket with the path's room number through pmsEmmiter, with no room
	 * lookup.
	 */
	@PostMapping("/{number}/minibar")
	public ResponseEntity<?> updateMinibar(@PathVariable String number, @RequestBody JMinibarTicket ticket){
		log.info("Ticket de minibar recebido: " + ticket);
		ticket.setRoomNumber(number);
		pmsEmmiter.emmit(JWebSocketEvent.minibarEvent(ticket));
		return ResponseEntity.ok(null);
	}
	
	/**
	 * Same move flow as change, except that a missing checkout date or guest name is copied from
	 * the source room's first hosting before validation. The shared decision also reuses the list
	 * read before the move instead of reading it again.
	 */
	@ApiOperation(value = "Recebe os dados de atualização do hospede ou troca de quarto do PMS", notes = "Recebe os dados do PMS de atualização do hospede ou troca do hóspede de um quarto para outro e atualização do sistema de gestão de governança (To.Do) quando houver ", response = JHostingDto.class)
	@ApiResponses(value = { @ApiResponse(code = 202, message = "Alterações aceitas pelo sistema de integração hoteleira Acme") })
	@PostMapping("/{number}/htngchange")
	public ResponseEntity<?> htngChange(@PathVariable("number") String number, @RequestParam(required = true) String to,
			@RequestBody JHostingDto hostingDto, @RequestParam(required = false) String reason) {

		/* Não tem nenhum hospede na origem */
		if (!hostingService.existsHostingForRoom(number)) {
			// Same 404 and ROOM_MOVE error log as change when the source room has no hosting.
			@SuppressWarnings({ "rawtypes", "unchecked" })
			JResponse<JHostingDto> response = new JResponse("Erro ao realizar troca de quarto, pois o quarto informado não esta em checkin!");			
			integrationLogService.error(hostingDto.toString(), response.getErrors().get(0), number,EIntegrationLog.ROOM_MOVE,false);
			return new ResponseEntity(response, HttpStatus.NOT_FOUND);
		}
		
		// This list is read before the move changes anything. It is reused below to fill in
		// missing fields and to decide whether the room is shared.
		List<JHosting> list = hostingService.readHostingByRoom(number);
		
		// For example, an empty checkout date is replaced by the first hosting's checkout date
		// formatted as yyyy-MM-dd, so validation below checks the stored date.
		if( (hostingDto.getCheckoutDate() == null || hostingDto.getCheckoutDate().isEmpty()) && list != null && list.size() > 0 ) {
			try {
				hostingDto.setCheckoutDate(list.get(0).getCheckoutDate().toString("yyyy-MM-dd"));
			} catch (JProtocolException ex) {
				// A JProtocolException is logged at SEVERE through java.util.logging and
				// swallowed, leaving the date empty for the validation below.
				java.util.logging.Logger.getLogger(JHotelController.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
		// A null or empty guest name is likewise taken from the first hosting.
		if( (hostingDto.getGuestName() == null || hostingDto.getGuestName().isEmpty()) && list != null && list.size() > 0) {
			hostingDto.setGuestName(list.get(0).getGuestName());
		}
		
		// Runs after the fill-in, so a request without a checkout date passes whenever the stored
		// date is valid.
		JErrors errorDateCheckout = JIsValidateProtocol.isDateValid(hostingDto.getCheckoutDate());
		if(!errorDateCheckout.isStatus()) {
			return new ResponseEntity("Checkout " + errorDateCheckout.getMsgError(),HttpStatus.NOT_ACCEPTABLE);
		}
		
		// Counted from the list read before the move; two or more hostings mark the old room as
		// shared.
		boolean sharedRoom = list.size() > 1;
		JHosting hosting;
		if (hostingDto != null && !JStringUtils.isBlank(hostingDto.getNumberReservation())) {
			log.info("Mudando hospede do quarto " + number + " para o quarto " + to + " reserva: "
					+ hostingDto.getNumberReservation());
			/* Tem que tratar habitação compartilhada */
			hosting = hostingService.readByReservationNumber(number, hostingDto.getNumberReservation());
		} else {
			log.info("Mudando hospede do quarto " + number + " para o quarto " + to);
			// Reads the hostings again here instead of reusing the earlier list.
			hosting = hostingService.readHostingByRoom(number).get(0);
		}

		/* Checkin no novo quarto */
		JHosting newData = JConvertEntityDtoToEntity.hostingDtoToHosting(hostingDto);
		// As in change, the moved hosting keeps its id so the update rewrites it for the new room.
		newData.setId(hosting.getId());
		JRoom old = roomService.readByNumber(number);
		JRoom newRoom = roomService.readByNumber(to);
		newRoom.setGuest(Arrays.asList(newData));
		newData.setRoom(newRoom);
		hostingService.update(newData);

		/* Checkout no quarto antigo */
		log.info("Checkout no quarto " + number);

		/* Tem que tratar habitação compartilhada */
		if (JStringUtils.isBlank(hostingDto.getNumberReservation())) {
			hostingService.deleteByRoomNumber(old.getNumber());
		} else {
			hostingService.deleteByReservationNumber(old.getNumber(), hostingDto.getNumberReservation());
		}
		// Checks out the old room's extensions and cancels its alarms only for ISION or FLUX.
		if (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX) {
			checkoutExtension(extensionService.readExtensionsByRoom(old.getNumber()), number);
		}
		/* Checkin no novo quarto */
		log.info("Checkin no quarto " + to);
		roomService.checkin(to, newData);
		if (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX) {
			checkinExtension(extensionService.readExtensionsByRoom(newRoom.getNumber()), newData, to);
		}
		if (propertyService.getPBXType() == EPBXType.ISION) {
			fileSynchronizer.reloadVoiceMail();
		}
		/* Checkin no quarto antigo */
		if (sharedRoom) {
			// The earlier list is replaced by the hostings left after the move, and its first
			// entry is checked in on the old room's extensions.
			list = hostingService.readHostingByRoom(number);
			old.setGuest(list);
			if (!list.isEmpty() && (propertyService.getPBXType() == EPBXType.ISION || propertyService.getPBXType() == EPBXType.FLUX)) {
				checkinExtension(extensionService.readExtensionsByRoom(old.getNumber()), list.get(0), old.getNumber());
			}
		}
		if (propertyService.getPBXType() == EPBXType.ISION) {
			fileSynchronizer.reloadVoiceMail();
		}
		// The event carries the DTO after the fill-in, so copied checkout dates and guest names
		// reach the housekeeping side and the log.
		toDoEmmiter.emmit(JWebSocketEvent.roomChangeEvent(old, newRoom, reason, hostingDto));
		@SuppressWarnings({ "rawtypes", "unchecked" })
		JResponse<JHostingDto> response = new JResponse(hostingDto);
		integrationLogService.info(EIntegrationLog.ROOM_MOVE, new Gson().toJson(hostingDto) + " - Recebido", number + " -> " + to,false);
		return ResponseEntity.status(HttpStatus.ACCEPTED).body(response);
	} 
}
