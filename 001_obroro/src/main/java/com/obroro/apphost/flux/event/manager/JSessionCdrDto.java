/*
 * Gson-mapped session grouping CDR entries under one linked id. JCdrProcessSendGC's converter
 * reads this list per session.
 */
package com.obroro.apphost.flux.event.manager;

import com.google.gson.annotations.SerializedName;
import com.obroro.apphost.entity.JCdrDto;

import java.util.List;

public class JSessionCdrDto {
    /**
     * Gson maps this field to the JSON key "tickets", while linkedId keeps its field name as its
     * key.
     */
    @SerializedName("tickets")
    private List<JCdrDto> cdrList;
    private String linkedId;

    public JSessionCdrDto() {}

    public JSessionCdrDto(List<JCdrDto> cdrList, String linkedId) {
        this.cdrList = cdrList;
        this.linkedId = linkedId;
    }

    public List<JCdrDto> getCdrList() {
        return this.cdrList;
    }

    public void setCdrList(List<JCdrDto> cdrList) {
        this.cdrList = cdrList;
    }

    public String getLinkedId() {
        return this.linkedId;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    /**
     * Embeds the list's own toString, so each entry prints through JCdrDto.toString.
     */
    @Override
    public String toString() {
        return "JSessionCdrDto{" +
                "cdrList=" + this.cdrList +
                ", linkedId=" + this.linkedId +
                '}';
    }
}
