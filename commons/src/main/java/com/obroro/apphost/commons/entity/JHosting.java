/*
 * Lodging entity that records the guest's name, the stay dates, a shared flag, language, guest
 * counts and reservation number, with a link back to its room. The room is set from outside
 * through setRoom and is left out of both JSON forms by two separate markers: transient on the
 * field and @JsonIgnore on the getter.
 */
package com.obroro.apphost.commons.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obroro.apphost.commons.entity.enums.ELanguage;

import org.joda.time.DateTime;

/**
 * Hospedagem (tabela {@code lodging}). O quarto não é serializado (nem pelo Jackson nem pelo
 * Gson), porque o quarto também lista os seus hóspedes.
 */
public class JHosting extends ABaseEntity {

    private transient JRoom room;
    private String guestName;
    private String guestLastName;
    private DateTime checkinDate;
    private DateTime checkoutDate;
    private boolean shared;
    private String email;
    private ELanguage language;
    /**
     * Defaults to zero adults and zero children, so a new hosting returns a non-null guest count
     * unless setGuestNumber is passed null.
     */
    private JGuestDetail guestNumber = new JGuestDetail(0, 0);
    private String gender;
    private String reservationNumber;

    @JsonIgnore
    public JRoom getRoom() {
        return room;
    }

    public void setRoom(JRoom room) {
        this.room = room;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGuestLastName() {
        return guestLastName;
    }

    public void setGuestLastName(String guestLastName) {
        this.guestLastName = guestLastName;
    }

    public DateTime getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(DateTime checkinDate) {
        this.checkinDate = checkinDate;
    }

    public DateTime getCheckoutDate() {
        return checkoutDate;
    }

    public void setCheckoutDate(DateTime checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ELanguage getLanguage() {
        return language;
    }

    public void setLanguage(ELanguage language) {
        this.language = language;
    }

    public JGuestDetail getGuestNumber() {
        return guestNumber;
    }

    public void setGuestNumber(JGuestDetail guestNumber) {
        this.guestNumber = guestNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    public void setReservationNumber(String reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    @Override
    public String toString() {
        // Omits room, email, gender and guest counts, so the printed text never follows the room
        // link.
        return "JHosting{" + "id=" + getId() + ", guestName=" + guestName + ", guestLastName=" + guestLastName
                + ", checkinDate=" + checkinDate + ", checkoutDate=" + checkoutDate + ", shared=" + shared
                + ", language=" + language + ", reservationNumber=" + reservationNumber + '}';
    }
}
