/*
 * Mutable bean with no logic that pairs a list of CDR DTOs with the last id and last date, both
 * kept as primitive longs. Unset longs therefore read as zero, not null.
 */
package com.obroro.apphost.entity;

import com.obroro.apphost.commons.entity.dto.JCDRDto;

import java.util.List;

public class JCDRApi {

    private List<JCDRDto> cdrList;
    private long lastId;
    private long lastDate;


    public List<JCDRDto> getCdrList() {
        return cdrList;
    }

    public void setCdrList(List<JCDRDto> cdrList) {
        this.cdrList = cdrList;
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }
}
