/*
 * Mutable room record whose column fields are all plain text, including floor and the bed fields,
 * so nothing is parsed or range-checked here. The extensions and guest lists start null and are
 * set only by callers. toString walks the whole object into JSON, lists included.
 */
package com.obroro.apphost.commons.entity;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import java.util.List;
import org.joda.time.DateTime;

/**
 * Quarto do hotel (tabela {@code room}). Ramais e hóspedes não são colunas: são preenchidos
 * pelos serviços para as telas e para a API.
 */
public class JRoom extends ABaseEntity {

    private String number;
    private String houseKeeperStatus;
    private String note;
    private String floor;
    private String operation;
    private String doubleBed;
    private String singleBed;
    private String additionalBed;
    /**
     * Null until a caller sets it. An unset list is left out of toString by Gson's default, while
     * an empty list prints as [].
     */
    private List<JExtension> extensions;
    private List<JHosting> guest;

    public JRoom() {
    }

    /**
     * Builds a room known only by id, with number and every other field null.
     */
    public JRoom(Long id) {
        setId(id);
    }

    /**
     * Builds a room known only by number, with the id left unset.
     */
    public JRoom(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getHouseKeeperStatus() {
        return houseKeeperStatus;
    }

    public void setHouseKeeperStatus(String houseKeeperStatus) {
        this.houseKeeperStatus = houseKeeperStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDoubleBed() {
        return doubleBed;
    }

    public void setDoubleBed(String doubleBed) {
        this.doubleBed = doubleBed;
    }

    public String getSingleBed() {
        return singleBed;
    }

    public void setSingleBed(String singleBed) {
        this.singleBed = singleBed;
    }

    public String getAdditionalBed() {
        return additionalBed;
    }

    public void setAdditionalBed(String additionalBed) {
        this.additionalBed = additionalBed;
    }

    public List<JExtension> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<JExtension> extensions) {
        this.extensions = extensions;
    }

    public List<JHosting> getGuest() {
        return guest;
    }

    public void setGuest(List<JHosting> guest) {
        this.guest = guest;
    }

    @Override
    public String toString() {
        // Creates a new Gson on every call and registers a serializer that writes any Joda
        // DateTime it reaches as its toString text, including values nested inside extensions or
        // guest. Null fields are omitted.
        return new GsonBuilder().registerTypeAdapter(DateTime.class,
                (JsonSerializer<DateTime>) (date, type, context) -> new JsonPrimitive(date.toString())).create().toJson(this);
    }
}
