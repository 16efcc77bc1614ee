/*
 * Holds one call record as a mutable bean whose accessors copy values in and out with no checks,
 * conversion or cross-field rules, so callers may fill and read fields in any order. The moment of
 * the call is kept twice, as a Joda DateTime and as a long. toString reports a subset of the
 * fields, plus the inherited id.
 */
package com.obroro.apphost.commons.entity;

import com.obroro.apphost.commons.entity.enums.ECallType;
import com.obroro.apphost.commons.entity.enums.ETicketType;

import org.joda.time.DateTime;

/**
 * Registro de chamada (tabela {@code cdr}). Custo e tipo de chamada são preenchidos pela
 * tarifação; rota, transferência, senha e atributos vêm do PBX e não são colunas.
 */
public class JCDR extends ABaseEntity {

    private String linkedId;
    private DateTime dateTime;
    /**
     * Set on its own. No setter derives this from dateTime or the reverse, so any code that reads
     * both must fill both.
     */
    private long dateTimeLong;
    private String source;
    private String destination;
    private ETicketType ticketType;
    private String status;
    /**
     * Left at 0 when never set, so an unset duration reads the same as a zero-second call.
     * duration_ticket below behaves the same way.
     */
    private int duration;
    private String trunk;
    /**
     * The snake_case name carries into getAccount_code and setAccount_code. Bean-based mappers
     * therefore see the property as account_code, and renaming it changes that property name.
     */
    private String account_code;
    private String info;
    private String recording_file;
    /**
     * An int, so it defaults to 0 rather than null when the PBX supplies no route.
     */
    private int routePbx;
    private String transfer_extension;
    private int duration_ticket;
    private String passwordCall;
    private String attributes;
    private ECallType callType;
    /**
     * Stays 0.0 until rating sets it. As a float it keeps about seven significant digits, so
     * summed costs can drift.
     */
    private float cost;

    public String getLinkedId() {
        return linkedId;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public long getDateTimeLong() {
        return dateTimeLong;
    }

    public void setDateTimeLong(long dateTimeLong) {
        this.dateTimeLong = dateTimeLong;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public ETicketType getTicketType() {
        return ticketType;
    }

    public void setTicketType(ETicketType ticketType) {
        this.ticketType = ticketType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTrunk() {
        return trunk;
    }

    public void setTrunk(String trunk) {
        this.trunk = trunk;
    }

    public String getAccount_code() {
        return account_code;
    }

    public void setAccount_code(String account_code) {
        this.account_code = account_code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getRecording_file() {
        return recording_file;
    }

    public void setRecording_file(String recording_file) {
        this.recording_file = recording_file;
    }

    public int getRoutePbx() {
        return routePbx;
    }

    public void setRoutePbx(int routePbx) {
        this.routePbx = routePbx;
    }

    public String getTransfer_extension() {
        return transfer_extension;
    }

    public void setTransfer_extension(String transfer_extension) {
        this.transfer_extension = transfer_extension;
    }

    public int getDuration_ticket() {
        return duration_ticket;
    }

    public void setDuration_ticket(int duration_ticket) {
        this.duration_ticket = duration_ticket;
    }

    public String getPasswordCall() {
        return passwordCall;
    }

    public void setPasswordCall(String passwordCall) {
        this.passwordCall = passwordCall;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public ECallType getCallType() {
        return callType;
    }

    public void setCallType(ECallType callType) {
        this.callType = callType;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    @Override
    public String toString() {
        // Prints id, linkedId, dateTime, source, destination, ticketType, status, duration, trunk,
        // callType and cost. It leaves out passwordCall, attributes, info, account_code,
        // recording_file, routePbx, transfer_extension, duration_ticket and dateTimeLong, so log
        // lines built from it don't show those fields.
        return "JCDR{" + "id=" + getId() + ", linkedId=" + linkedId + ", dateTime=" + dateTime + ", source=" + source
                + ", destination=" + destination + ", ticketType=" + ticketType + ", status=" + status
                + ", duration=" + duration + ", trunk=" + trunk + ", callType=" + callType + ", cost=" + cost + '}';
    }
}
