/*
 * Carries the call record read from the spool json, adding two accessors that map the cdr-prefixed
 * json keys onto the inherited disposition and linked id.
 */
package com.obroro.apphost.record.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.obroro.apphost.commons.entity.dto.JCDRDto;

/**
 * The call data that JEndCall writes as json beside each recording in the spool.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JCdrAsterisk extends JCDRDto {

    public String getCdrDisposition() {
        return getDisposition();
    }

    public void setCdrLinkedid(String linkedid) {
        setLinkedId(linkedid);
    }

}
