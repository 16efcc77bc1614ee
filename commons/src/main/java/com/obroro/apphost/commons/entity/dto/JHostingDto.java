/*
 * Mutable carrier for one PMS hosting: guest names, a language letter, stay dates as text, a
 * reservation number and two flags. Nothing is parsed, trimmed or validated on set, so bad dates
 * or an unknown language letter reach whoever reads the object.
 */
package com.obroro.apphost.commons.entity.dto;

import com.obroro.apphost.commons.entity.JGuestDetail;
import com.obroro.apphost.commons.exceptions.JProtocolException;

/**
 * Dados de hospedagem enviados pelo PMS. As datas são texto {@code yyyy-MM-dd}; o idioma é o
 * código de uma letra do PMS (P, E, S).
 */
public class JHostingDto {

    private String guestName;
    private String guestLastName;
    private String language;
    private String checkinDate;
    private String checkoutDate;
    private String email;
    /**
     * Typed as JGuestDetail rather than text, so toString nests it as a JSON object. It is null
     * unless set.
     */
    private JGuestDetail guestNumber;
    private String gender;
    private String numberReservation;
    /**
     * Primitive flags, so an object that is built and never set reads false for both, and an
     * absent value cannot be told apart from an explicit false.
     */
    private boolean shared;
    private boolean swapFlag;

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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    /**
     * Guarda a data como veio; quem a usa a verifica com {@code JIsValidateProtocol.isDateValid}.
     */
    public void setCheckinDate(String checkinDate) throws JProtocolException {
        // The checked JProtocolException in the signature is not thrown by this body, but every
        // caller must still catch or declare it.
        this.checkinDate = checkinDate;
    }

    public String getCheckoutDate() {
        return checkoutDate;
    }

    /**
     * Guarda a data como veio; quem a usa a verifica com {@code JIsValidateProtocol.isDateValid}.
     */
    public void setCheckoutDate(String checkoutDate) throws JProtocolException {
        // As with setCheckinDate, nothing checks that checkout falls after checkin.
        this.checkoutDate = checkoutDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getNumberReservation() {
        return numberReservation;
    }

    public void setNumberReservation(String numberReservation) {
        this.numberReservation = numberReservation;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isSwapFlag() {
        return swapFlag;
    }

    public void setSwapFlag(boolean swapFlag) {
        this.swapFlag = swapFlag;
    }

    @Override
    public String toString() {
        // Gson always prints both booleans and omits null fields, so an unset email or gender does
        // not appear.
        return new com.google.gson.Gson().toJson(this);
    }
}
