/*
 * Groups the minibar items consumed in one room and renders one PMS line per item. All lines share
 * the ticket's time and room, and in CMNet also the user code. The product and quantity come from
 * each JMinibar.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.enums.EPMS;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Consumo de frigobar de um quarto: um ou mais itens lançados por um usuário.
 */
public class JMinibarTicket extends JBaseTicket {

    private String userCode;
    /**
     * Defaults to the moment the ticket is built, as ISO text, so every item's line carries that
     * same time.
     */
    private String dateTime = DateTime.now().toString();
    private List<JMinibar> tickets = new ArrayList<>();

    /**
     * Uma linha por item, na ordem dos itens.
     * <ul>
     * <li>MICROS: {@code PS|DAyyMMdd|MAproduto|M#quantidade|PTM|RNquarto|TIHHmmss|}</li>
     * <li>demais (CMNet): {@code FRG RRRR UUUU PPPPPP QQQ}</li>
     * </ul>
     */
    public List<String> toPMSTicket(EPMS pms) {
        DateTime dt = JPMSLine.parse(dateTime);
        List<String> lines = new ArrayList<>();
        // An empty list yields an empty result; the list itself must not be null.
        for (JMinibar item : tickets) {
            if (pms == EPMS.MICROS) {
                lines.add("PS|DA" + JPMSLine.fiasDate(dt)
                        + "|MA" + JPMSLine.nullToEmpty(item.getProductCode())
                        + "|M#" + item.getReplacementQuantity()
                        + "|PTM"
                        + "|RN" + JPMSLine.nullToEmpty(getRoomNumber())
                        + "|TI" + JPMSLine.fiasTime(dt) + "|");
            } else {
                // For example, room 7, user ab, product 123 and quantity 2 give FRG 7    ab   123
                // 002. The MICROS record carries no user code.
                lines.add("FRG " + JPMSLine.room(getRoomNumber(), 4)
                        + " " + JPMSLine.text(userCode, 4)
                        + " " + JPMSLine.text(item.getProductCode(), 6)
                        + " " + JPMSLine.number(item.getReplacementQuantity(), 3));
            }
        }
        return lines;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public List<JMinibar> getTickets() {
        return tickets;
    }

    public void setTickets(List<JMinibar> tickets) {
        this.tickets = tickets;
    }

    @Override
    public String toString() {
        return "JMinibarTicket{room=" + getRoomNumber() + ", userCode=" + userCode + ", tickets=" + tickets + '}';
    }
}
