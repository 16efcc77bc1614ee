/*
 * Carries the settings of the incoming PBX connection: address and port, plus an optional session
 * timer and connection type. Only ip and port are validated.
 */
package com.obroro.apphost.record.dto;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class JIncomingDTO {

    /**
     * Unconstrained, so the same body can arrive with or without an id.
     */
    private Integer id;

    /**
     * Must be non-empty and contain no whitespace anywhere.
     */
    @NotEmpty(message = "O ip do pbx é obrigatório")
    @Pattern(regexp = "^\\S*$", message = "O ip não pode conter espaço")
    private String ip;

    @NotNull(message = "A porta é obrigatória")
    @Min(value = 0, message = "A porta deve estar entre 0 e 65535")
    @Max(value = 65535, message = "A porta deve estar entre 0 e 65535")
    private Integer port;

    /**
     * Both strings are free text and may be null.
     */
    private String sessionTimer;

    private String connectionType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getSessionTimer() {
        return sessionTimer;
    }

    public void setSessionTimer(String sessionTimer) {
        this.sessionTimer = sessionTimer;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

}
