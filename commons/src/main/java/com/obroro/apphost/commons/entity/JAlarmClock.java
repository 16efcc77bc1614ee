/*
 * Alarm clock entity tied to a room, with conversions to and from its transfer object and to a
 * websocket ticket. fromDto and toDto carry the time as a string and the room as its number only.
 * snooze raises the attempt counter and moves the next ring time, and hasRemainingAttempts reads
 * that counter to decide whether one more snooze is allowed.
 */
package com.obroro.apphost.commons.entity;

import com.obroro.apphost.commons.entity.dto.JAlarmClockDto;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.entity.websocket.JAlarmClockTicket;

import org.joda.time.DateTime;

/**
 * Despertador de um quarto (tabela {@code alarm_clock}). Uma chamada não atendida é repetida
 * após {@link #SNOOZE_MINUTES} minutos, até {@link #MAX_ATTEMPTS} chamadas no total.
 */
public class JAlarmClock extends ABaseEntity {

    public static final int MAX_ATTEMPTS = 3;
    public static final int SNOOZE_MINUTES = 5;

    private DateTime dateTime;
    private EAlarmStatus status;
    private JRoom room;
    /**
     * Quantas vezes o despertador já foi adiado.
     */
    private int attempts;

    public JAlarmClock() {
    }

    public static JAlarmClock fromDto(JAlarmClockDto dto) {
        JAlarmClock alarm = new JAlarmClock();
        alarm.setId(dto.getId());
        // Joda's DateTime(Object) parses the string; a null string gives the current instant, not
        // a null date.
        alarm.setDateTime(new DateTime(dto.getDateTime()));
        alarm.setStatus(dto.getStatus());
        // Only the room number comes through the DTO, so the rebuilt room carries nothing else;
        // attempts is not in the DTO and stays at zero.
        if (dto.getRoomNumber() != null) {
            alarm.setRoom(new JRoom(dto.getRoomNumber()));
        }
        return alarm;
    }

    public JAlarmClockDto toDto() {
        JAlarmClockDto dto = new JAlarmClockDto();
        dto.setId(getId());
        dto.setDateTime(dateTime == null ? null : dateTime.toString());
        dto.setStatus(status);
        dto.setRoomNumber(room == null ? null : room.getNumber());
        return dto;
    }

    public JAlarmClockTicket toAlarmClockTicket() {
        return new JAlarmClockTicket(room == null ? null : room.getNumber(),
                dateTime == null ? null : dateTime.toString(), status);
    }

    /**
     * attempts counts snoozes already made, so with MAX_ATTEMPTS 3 the results are: 0 gives 1 < 3,
     * true; 1 gives 2 < 3, true; 2 gives 3 < 3, false. That is three rings at most, the first call
     * included.
     */
    public boolean hasRemainingAttempts() {
        return attempts + 1 < MAX_ATTEMPTS;
    }

    /**
     * Adia o despertador: nova chamada daqui a {@link #SNOOZE_MINUTES} minutos.
     */
    public void snooze() {
        // The new time counts from now, not from the previous dateTime, so a snooze handled late
        // pushes the next ring later.
        attempts++;
        dateTime = DateTime.now().plusMinutes(SNOOZE_MINUTES);
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public EAlarmStatus getStatus() {
        return status;
    }

    public void setStatus(EAlarmStatus status) {
        this.status = status;
    }

    public JRoom getRoom() {
        return room;
    }

    public void setRoom(JRoom room) {
        this.room = room;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    @Override
    public String toString() {
        return "JAlarmClock{" + "id=" + getId() + ", dateTime=" + dateTime + ", status=" + status
                + ", room=" + (room == null ? null : room.getNumber()) + ", attempts=" + attempts + '}';
    }
}
