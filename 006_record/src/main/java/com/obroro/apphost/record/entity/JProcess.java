/*
 * Read-only, serializable view of a process: its UUID, its type, a free-text status and an open
 * map of named content values.
 */
package com.obroro.apphost.record.entity;

import com.obroro.apphost.record.enums.EProcess;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public interface JProcess extends Serializable {

    public UUID getId();

    public EProcess getType();

    public String getStatus();

    public Map<String, Object> getContent();

    @Override
    public int hashCode();

    @Override
    public boolean equals(Object object);

}
