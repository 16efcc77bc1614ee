/*
 * Plain carrier for one wake-up call: id, room number, date and time kept as text, and a status
 * enum. Nothing is parsed or checked when a value is set.
 */
package com.obroro.apphost.commons.entity.dto;

import com.obroro.apphost.commons.entity.enums.EAlarmStatus;

/**
 * Despertador trocado com o PMS. A data e hora é o texto ISO de {@code DateTime.toString()}.
 */
public class JAlarmClockDto {

    private Long id;
    private String dateTime;
    private String roomNumber;
    private EAlarmStatus status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public EAlarmStatus getStatus() {
        return status;
    }

    public void setStatus(EAlarmStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Gson writes status by its constant name, not by its numeric code, and leaves null fields
        // out.
        return new com.google.gson.Gson().toJson(this);
    }
}
