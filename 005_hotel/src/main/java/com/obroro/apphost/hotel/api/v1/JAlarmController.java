/*
 * Exposes REST endpoints under /api/v1/rooms/{number}/alarms to list, create and cancel wake-up
 * alarms for the room in the path. Creation validates the request against the current time, the
 * hosting service and the existing alarms, then delegates to JAlarmClockScheduler and reads the
 * stored alarm back to build the response. Cancellation looks the alarm up by room and date-time
 * before asking the scheduler to cancel it. Each rejected or completed create or cancel is written
 * to the integration log under ALARM_PMS or ALARM_CANCEL_PMS, and every answer wraps a DTO or
 * error text in JResponse.
 */
package com.obroro.apphost.hotel.api.v1;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.dto.JAlarmClockDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.database.service.JAlarmClockService;
import com.obroro.apphost.database.service.JHostingService;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.hotel.service.JResponse;
import com.obroro.apphost.hotel.service.alarmclock.JAlarmClockScheduler;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value="/api/v1/rooms/{number}/alarms")
public class JAlarmController {

	private Logger log = Logger.getLogger(JAlarmController.class);
	
	@Autowired
	private JAlarmClockService alarmService;
	
	@Autowired
	private JAlarmClockScheduler alarmClockScheduler;
	
	@Autowired
	private JHostingService lodgingService;
	
	@Autowired
	private JIntegrationLogService logService;
	
	@GetMapping
	public ResponseEntity<List<JAlarmClockDto>> readAllAlarmsForRoom(@PathVariable(value="number") String roomNumber) {
		// Each stored alarm is mapped to its DTO. If the service returns no alarms, the body is an
		// empty array with status 200.
		List<JAlarmClockDto> list = this.alarmService.readAllAlarms(roomNumber).stream().map(alarm -> alarm.toDto()).collect(Collectors.toList());
		return ResponseEntity.ok(list);
	}
	
	@ApiOperation(
			value = "Recebe os dados de agendamento de despertar",
			notes = "Recebe os dados de agendamento de despertar solicitado pelo hóspede ",
			response = JResponse.class)
	@ApiResponse(code = 201, message = "Agendamento realizado com sucesso")
	@PostMapping
	public ResponseEntity createNewAlarm(@PathVariable(value="number") String roomNumber, @RequestBody JAlarmClockDto alarmDto) {
		// The room number used in every check below comes from the path. The converted alarm only
		// supplies the date-time.
		JAlarmClock alarm = JAlarmClock.fromDto(alarmDto);
		
		// The checks run in order: past time gives 400, no guest in the room gives 404, and an
		// existing alarm at the same time gives 409. The first failing check decides the status,
		// and each logs its message before returning.
		if (alarm.getDateTime().isBeforeNow()) {
			JResponse<JAlarmClockDto> response = new JResponse<JAlarmClockDto>(alarmDto,"Essa data já passou");
			logService.error(response.getErrors().get(0),"",
					roomNumber,EIntegrationLog.ALARM_PMS,false);
			// 400
			return ResponseEntity.badRequest().body(response);
		}
		
		if (! this.lodgingService.existsHostingForRoom(roomNumber)) {
			JResponse<JAlarmClockDto> response = new JResponse<JAlarmClockDto>(alarmDto, "Não existe hospede nesse quarto!");
			logService.error(response.getErrors().get(0), "",roomNumber,
					EIntegrationLog.ALARM_PMS,false);
			
			// 404
			return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
		}
		// The duplicate test is keyed by room and exact date-time, so two alarms for one room at
		// different times are both accepted.
		if (this.alarmService.existsAlarm(roomNumber, alarm.getDateTime())) {
			JResponse<JAlarmClockDto> response = new JResponse<JAlarmClockDto>(alarmDto, "Já existe despertador cadastrado para esse quarto com esse horario");
			logService.error(response.getErrors().get(0),"",roomNumber,
					EIntegrationLog.ALARM_PMS,false);
			// 409
			return ResponseEntity.status(HttpStatus.CONFLICT).body(response);
		}
		
		
			
		// The response is built from the alarm read back by room and date-time after scheduling,
		// not from the request DTO.
		this.alarmClockScheduler.scheduleAlarmFromIntegrator(roomNumber, alarm);
		
		JAlarmClockDto alarmClockDto = alarmService.readAlarm(roomNumber, alarm.getDateTime()).toDto();
		// The room number is set on the returned DTO from the path value.
		alarmClockDto.setRoomNumber(roomNumber);
		
		JResponse<JAlarmClockDto> response = new JResponse<>(alarmClockDto);
		
		// The log entry holds the read-back DTO serialized to JSON with Gson.
		logService.info(EIntegrationLog.ALARM_PMS, new Gson().toJson(alarmClockDto),roomNumber,false);
		
		// 201
		return ResponseEntity.status(HttpStatus.CREATED).body(response);
	}
	
	@ApiOperation(
			value = "Recebe os dados de cancelamento de despertar",
			notes = "Recebe os dados de cancelamento de despertar solicitado pelo hóspede ",
			response = JResponse.class)
	@ApiResponses(@ApiResponse(code = 200, message = "Agendamento cancelado com sucesso!"))
	@DeleteMapping
	public ResponseEntity deleteAlarm(@PathVariable(value="number") String roomNumber, @RequestBody JAlarmClockDto alarmDto) {
		JAlarmClock alarmClock = JAlarmClock.fromDto(alarmDto);
		// The lookup pairs the path room with the date-time from the body. No match gives 404
		// before the scheduler is touched.
		JAlarmClock alarm = alarmService.readAlarm(roomNumber, alarmClock.getDateTime());
		
		if (alarm == null) {
			JResponse<JAlarmClockDto> response = new JResponse<>("Despertador não foi cancelado, não existe agendamento para o mesmo!");
			logService.error(response.getErrors().get(0),"",roomNumber,EIntegrationLog.ALARM_CANCEL_PMS,false);
			// 404
			return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
		}
		log.info("Removendo alarme agendado para " + alarmClock.getDateTime() + " do quarto " + roomNumber);
		
		
		// The scheduler receives the stored entity found above, not the object built from the
		// request.
		this.alarmClockScheduler.cancelAlarmFromIntegrator(alarm);
		
		// The alarm is read again after cancelling, so the response shows the record as it stands
		// once cancelAlarmFromIntegrator has run.
		JAlarmClockDto alarmClockDto = alarmService.readAlarm(roomNumber, alarm.getDateTime()).toDto();
		alarmClockDto.setRoomNumber(roomNumber);
		
		
		JResponse<JAlarmClockDto> response = new JResponse<>(alarmClockDto);
		
		// Unlike creation, the cancel log entry serializes the request DTO rather than the
		// read-back one.
		logService.info(EIntegrationLog.ALARM_CANCEL_PMS, new Gson().toJson(alarmDto),roomNumber,false);
		
		//200
		return ResponseEntity.ok().body(response);
	}

}
