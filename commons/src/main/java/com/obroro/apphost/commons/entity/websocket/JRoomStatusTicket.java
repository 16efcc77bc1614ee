/*
 * Carries a housekeeping status that a user reported for a room and renders it as one PMS line.
 * The line is either a MICROS pipe record or a fixed-width CMNet line built with JPMSLine.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.enums.EPMS;

/**
 * Status de governança de um quarto informado pela camareira (código do usuário e do status).
 */
public class JRoomStatusTicket extends JBaseTicket {

    private String userCode;
    private String statusCode;

    public JRoomStatusTicket() {
    }

    public JRoomStatusTicket(String room, String userCode, String statusCode) {
        setRoomNumber(room);
        this.userCode = userCode;
        this.statusCode = statusCode;
    }

    /**
     * Linha de status para o PMS.
     * <ul>
     * <li>MICROS: {@code RE|RNquarto|RSstatus|}</li>
     * <li>demais (CMNet): {@code GOV RRRR UUUU SS}</li>
     * </ul>
     */
    public String toPMSTicket(EPMS pms) {
        if (pms == EPMS.MICROS) {
            // The MICROS record sends no user code, and the room and status are only trimmed,
            // never padded or cut.
            return "RE|RN" + JPMSLine.nullToEmpty(getRoomNumber()) + "|RS" + JPMSLine.nullToEmpty(statusCode) + "|";
        }
        // CMNet cuts the user code to 4 characters and the status to 2, and pads shorter values
        // with spaces, so a status of L becomes L followed by a space.
        return "GOV " + JPMSLine.room(getRoomNumber(), 4)
                + " " + JPMSLine.text(userCode, 4)
                + " " + JPMSLine.text(statusCode, 2);
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "JRoomStatusTicket{room=" + getRoomNumber() + ", userCode=" + userCode + ", statusCode=" + statusCode + '}';
    }
}
