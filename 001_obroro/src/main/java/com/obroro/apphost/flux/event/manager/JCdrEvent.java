/*
 * Holds a batch of call records and error messages whose fields map to the JSON names data and
 * errors under Gson; JCDRApiGCParser reads the records through getCdrList.
 */
package com.obroro.apphost.flux.event.manager;

import com.google.gson.annotations.SerializedName;
import com.obroro.apphost.entity.JCdr;

import java.util.List;

public class JCdrEvent extends JManagerEvent {

    /**
     * Records in received order; JCDRApiGCParser may sort this list in place and change record
     * durations.
     */
    @SerializedName("data")
    private List<JCdr> cdrList;
    @SerializedName("errors")
    private List<String> errorList;

    public JCdrEvent() {
    }

    public JCdrEvent(List<JCdr> cdrList, List<String> errorList) {
        this.cdrList = cdrList;
        this.errorList = errorList;
    }

    /**
     * @return the cdrList
     */
    public List<JCdr> getCdrList() {
        return cdrList;
    }

    /**
     * @param cdrList the cdrList to set
     */
    public void setCdrList(List<JCdr> cdrList) {
        this.cdrList = cdrList;
    }

    /**
     * @return the errorList
     */
    public List<String> getErrorList() {
        return errorList;
    }

    /**
     * @param errorList the errorList to set
     */
    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }

}
