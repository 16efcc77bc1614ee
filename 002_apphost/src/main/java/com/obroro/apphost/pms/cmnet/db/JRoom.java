/*
 * Holds one room row read from the database, with every field set once by the constructor, plus
 * status flags, formatted dates and conversions to the hosting and shared room DTOs. Its equals
 * and hashCode decide which rooms JIntegrationDBService counts as changed between two reads.
 * compareTo orders those changed rooms by occupancy alone. The string date getters fall back to
 * the current time when a date is missing, while toHostingDto needs both dates and a guest.
 */
package com.obroro.apphost.pms.cmnet.db;

import com.obroro.apphost.commons.entity.JGuestDetail;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.commons.entity.enums.EUHStatus;
import com.obroro.apphost.commons.exceptions.JProtocolException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Entidade que relaciona as informações de quarto com base nas colunas que o
 * banco de dados fornece
 *
 * @see EUHStatus
 * @see JGuest
 */
public class JRoom implements Comparable<JRoom> {

    /**
     * isOccupied, isVague and isBlocked each test this single value against one EUHStatus
     * constant, so at most one of them is true.
     */
    private final EUHStatus uhStatus;
    /**
     * Filled from the constructor's detail argument and passed on as the hosting DTO's guest
     * number.
     */
    private final JGuestDetail guestNumber;
    private final String houseKeeperStatus;
    private final JGuest guest;
    private final String number;
    private final Date checkinDate;
    private final Date providedCheckout;
    private final String checkinTime;

    private String checkinStr, checkoutStr;

    private final String note;
    private final String floor;
    private final String operation;
    private final Date lastChange;
    private final String doubleBed;
    private final String singleBed;
    private final String additionalBed;
    /**
     * JIntegrationDBService uses this to recognise transfers: the same value on a newly occupied
     * room and on a room in the previous snapshot marks a move.
     */
    private final String reservationNumber;
    private final String gender;

    /**
     * Stores the arguments as given, without checks. Any of them may be null, and equals and
     * hashCode tolerate that through Objects.
     */
    public JRoom(EUHStatus uhStatus, JGuestDetail detail, String houseKeeperStatus, JGuest guest, String number, Date checkinDate, Date providedCheckout,
            String checkinTime, String note, String floor, String operation, Date lastChange, String doubleBed,
            String singleBed, String additionalBed, String reservationNumber, String gender) {
        this.uhStatus = uhStatus;
        this.guestNumber = detail;
        this.houseKeeperStatus = houseKeeperStatus;
        this.guest = guest;
        this.number = number;
        this.checkinDate = checkinDate;
        this.providedCheckout = providedCheckout;
        this.checkinTime = checkinTime;
        this.note = note;
        this.floor = floor;
        this.operation = operation;
        this.lastChange = lastChange;
        this.doubleBed = doubleBed;
        this.singleBed = singleBed;
        this.additionalBed = additionalBed;
        this.reservationNumber = reservationNumber;
        this.gender = gender;
    }

    public String getNumber() {
        return number;
    }

    public JGuest getGuest() {
        return guest;
    }

    public boolean isOccupied() {
        return uhStatus == EUHStatus.OCUPADO;
    }

    public boolean isVague() {
        return uhStatus == EUHStatus.VAGO;
    }

    public boolean isBlocked() {
        return uhStatus == EUHStatus.BLOQUEADO;
    }

    public String getFloor() {
        return floor;
    }

    /**
     * Formats anew on every call. With no check-in date it formats the current time, so two calls
     * can return different strings.
     */
    public String getCheckinStr() {
       return new SimpleDateFormat("yyy-MM-dd HH:mm:ss").format(checkinDate != null ? checkinDate : new Date());
    }

    /**
     * Follows the same rule as getCheckinStr, using the expected check-out date.
     */
    public String getCheckoutStr() {
        return new SimpleDateFormat("yyy-MM-dd HH:mm:ss").format(providedCheckout != null ? providedCheckout : new Date());
    }

    public String getOperation() {
        return operation;
    }

    public String getDoubleBed() {
        return doubleBed;
    }

    public String getSingleBed() {
        return singleBed;
    }

    public String getAdditionalBed() {
        return additionalBed;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    public String getGender() {
        return gender;
    }

    public Date getLastChange() {
        return lastChange;
    }

    /**
     * Starts from 7 and, for each field in constructor order, multiplies by 23 and adds the
     * field's hash, so after the first field the value is 161 plus the status hash. A null field
     * adds 0 through Objects.hashCode.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 23 * hash + Objects.hashCode(this.uhStatus);
        hash = 23 * hash + Objects.hashCode(this.guestNumber);
        hash = 23 * hash + Objects.hashCode(this.houseKeeperStatus);
        hash = 23 * hash + Objects.hashCode(this.guest);
        hash = 23 * hash + Objects.hashCode(this.number);
        hash = 23 * hash + Objects.hashCode(this.checkinDate);
        hash = 23 * hash + Objects.hashCode(this.providedCheckout);
        hash = 23 * hash + Objects.hashCode(this.checkinTime);
        hash = 23 * hash + Objects.hashCode(this.note);
        hash = 23 * hash + Objects.hashCode(this.floor);
        hash = 23 * hash + Objects.hashCode(this.operation);
        hash = 23 * hash + Objects.hashCode(this.lastChange);
        hash = 23 * hash + Objects.hashCode(this.doubleBed);
        hash = 23 * hash + Objects.hashCode(this.singleBed);
        hash = 23 * hash + Objects.hashCode(this.additionalBed);
        hash = 23 * hash + Objects.hashCode(this.reservationNumber);
        hash = 23 * hash + Objects.hashCode(this.gender);
        return hash;
    }

    /**
     * Compares status, guest detail, guest, check-in and expected check-out dates, and the text
     * fields such as number, note, floor, beds and reservation. Because it checks getClass instead
     * of using instanceof, a subclass instance never equals a plain JRoom.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JRoom other = (JRoom) obj;
        if (!Objects.equals(this.houseKeeperStatus, other.houseKeeperStatus)) {
            return false;
        }
        if (!Objects.equals(this.number, other.number)) {
            return false;
        }
        if (!Objects.equals(this.checkinTime, other.checkinTime)) {
            return false;
        }
        if (!Objects.equals(this.note, other.note)) {
            return false;
        }
        if (!Objects.equals(this.floor, other.floor)) {
            return false;
        }
        if (!Objects.equals(this.operation, other.operation)) {
            return false;
        }
        if (!Objects.equals(this.doubleBed, other.doubleBed)) {
            return false;
        }
        if (!Objects.equals(this.singleBed, other.singleBed)) {
            return false;
        }
        if (!Objects.equals(this.additionalBed, other.additionalBed)) {
            return false;
        }
        if (!Objects.equals(this.reservationNumber, other.reservationNumber)) {
            return false;
        }
        if (!Objects.equals(this.gender, other.gender)) {
            return false;
        }
        // Enum constants are single instances, so identity comparison is enough here.
        if (this.uhStatus != other.uhStatus) {
            return false;
        }
        if (!Objects.equals(this.guestNumber, other.guestNumber)) {
            return false;
        }
        if (!Objects.equals(this.guest, other.guest)) {
            return false;
        }
        if (!Objects.equals(this.checkinDate, other.checkinDate)) {
            return false;
        }
        if (!Objects.equals(this.providedCheckout, other.providedCheckout)) {
            return false;
        }
        return true;
    }

    /**
     * Prints the fields in constructor order in a JSON-like shape, with null shown as null.
     * JIntegrationDBService logs it for each check-in it detects.
     */
    @Override
    public String toString() {
        return "{"
                + "uhStatus:" + uhStatus
                + ", guestNumber:" + guestNumber
                + ", houseKeeperStatus:" + houseKeeperStatus
                + ", guest:" + guest
                + ", number:" + number
                + ", checkinDate:" + checkinDate
                + ", providedCheckout:" + providedCheckout
                + ", checkinTime:" + checkinTime
                + ", note:" + note
                + ", floor:" + floor
                + ", operation:" + operation
                + ", lastChange:" + lastChange
                + ", doubleBed:" + doubleBed
                + ", singleBed:" + singleBed
                + ", additionalBed:" + additionalBed
                + ", reservationNumber:" + reservationNumber
                + ", gender:" + gender
                + '}';
    }

    public String getNote() {
        return note;
    }

    public String getHouseKeeperStatus() {
        return houseKeeperStatus;
    }

    public EUHStatus getUhStatus() {
        return uhStatus;
    }

    /**
     * Dates go out as yyyy-MM-dd without time, the guest's first and last names fill the name
     * fields, and language is fixed to P. A null check-in date, expected check-out date or guest
     * makes this throw NullPointerException, unlike the string getters, which fall back to the
     * current time.
     */
    public JHostingDto toHostingDto() throws JProtocolException {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        JHostingDto dto = new JHostingDto();
        dto.setCheckinDate(format.format(checkinDate));
        dto.setCheckoutDate(format.format(providedCheckout));
        dto.setGuestLastName(guest.getLastName());
        dto.setGuestName(guest.getFirstName());
        dto.setLanguage("P");

        dto.setGuestNumber(guestNumber);

        dto.setGender(gender);

        dto.setNumberReservation(reservationNumber);

        return dto;
    }

    /**
     * Copies the number, housekeeping status, note, floor, operation and the three bed fields into
     * the shared room entity of the same simple name. Status, guest, dates and reservation are not
     * carried over.
     */
    public com.obroro.apphost.commons.entity.JRoom toRoomDto() {
        com.obroro.apphost.commons.entity.JRoom r;

        r = new com.obroro.apphost.commons.entity.JRoom(this.number);
        r.setHouseKeeperStatus(this.houseKeeperStatus);
        r.setNote(this.note);
        r.setFloor(this.floor);
        r.setOperation(this.operation);
        r.setDoubleBed(this.doubleBed);
        r.setSingleBed(this.singleBed);
        r.setAdditionalBed(this.additionalBed);
        return r;
    }

    /**
     * Retorna -1 quando só o outro quarto está ocupado, 1 quando só este está ocupado e 0 caso contrário.
     */
    @Override
    public int compareTo(JRoom o) {
        // Any status other than occupied, blocked included, sorts as unoccupied. Because
        // Collections.sort is stable, rooms with the same occupancy keep their order in the diff.
        return Boolean.compare(isOccupied(), o.isOccupied());
    }
}
