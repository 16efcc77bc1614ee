/*
 * Mutable holder for one room change: when it happened, the guest, the rooms moved from and to,
 * the reason, reserve and user, plus check-in and expected checkout dates. Values come in through
 * setters with no checks, so any field may be null. Dates are stored by reference, so changing a
 * passed Date later changes this object.
 */
package com.obroro.apphost.pms.cmnet.db;

import java.util.Date;

/**
 * One room change (transfer) read from the CMNet log of room changes.
 */
public class JUHExchange {

    private Date date;
    /**
     * JGuest compares by both names, so two exchanges can be matched through getGuest().equals.
     */
    private JGuest guest;
    private String newRoom;
    private String oldRoom;
    private String reason;
    private String reserve;
    private String user;
    private Date checkinDate;
    /**
     * Expected checkout, kept apart from date, which is when the room changed.
     */
    private Date providedCheckout;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public JGuest getGuest() {
        return guest;
    }

    public void setGuest(JGuest guest) {
        this.guest = guest;
    }

    public String getNewRoom() {
        return newRoom;
    }

    public void setNewRoom(String newRoom) {
        this.newRoom = newRoom;
    }

    public String getOldRoom() {
        return oldRoom;
    }

    public void setOldRoom(String oldRoom) {
        this.oldRoom = oldRoom;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Date getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(Date checkinDate) {
        this.checkinDate = checkinDate;
    }

    public Date getProvidedCheckout() {
        return providedCheckout;
    }

    public void setProvidedCheckout(Date providedCheckout) {
        this.providedCheckout = providedCheckout;
    }
}
