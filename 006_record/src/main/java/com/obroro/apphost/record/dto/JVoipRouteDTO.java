/*
 * Carries a VoIP route with its credentials, address, port and registration options, all checked
 * by Bean Validation before use. Compared with the gateway route, it has no type or connection
 * type and requires a qualify frequency.
 */
package com.obroro.apphost.record.dto;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class JVoipRouteDTO {

    /**
     * No constraint, so it may be missing.
     */
    private Integer id;

    /**
     * Required and must contain no whitespace at all.
     */
    @NotEmpty(message = "O usuário da rota é obrigatório")
    @Pattern(regexp = "^\\S*$", message = "O usuário não pode conter espaço")
    private String user;

    /**
     * Only the whitespace rule applies. Null and the empty string both pass, so the password is
     * optional.
     */
    @Pattern(regexp = "^\\S*$", message = "A senha não pode conter espaço")
    private String password;

    /**
     * Non-empty and free of whitespace.
     */
    @NotEmpty(message = "O ip do voip é obrigatório")
    @Pattern(regexp = "^\\S*$", message = "O ip não pode conter espaço")
    private String ip;

    @NotNull(message = "A porta é obrigatória")
    @Min(value = 0, message = "A porta deve estar entre 0 e 65535")
    @Max(value = 65535, message = "A porta deve estar entre 0 e 65535")
    private Integer port;

    /**
     * Has no constraint, so null and any value pass.
     */
    private Integer expirationTime;

    /**
     * Free text with no format check.
     */
    private String sessionTimer;

    /**
     * Required, but kept as a string with no numeric check, so any non-empty text passes.
     */
    @NotEmpty(message = "A frequência de qualify é obrigatória")
    private String qualifyFrequency;

    /**
     * Primitive flags; both are false when absent from the request.
     */
    private boolean sendCidNum;

    private boolean sendCidNumInbound;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public Integer getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Integer expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getSessionTimer() {
        return sessionTimer;
    }

    public void setSessionTimer(String sessionTimer) {
        this.sessionTimer = sessionTimer;
    }

    public String getQualifyFrequency() {
        return qualifyFrequency;
    }

    public void setQualifyFrequency(String qualifyFrequency) {
        this.qualifyFrequency = qualifyFrequency;
    }

    public boolean isSendCidNum() {
        return sendCidNum;
    }

    public void setSendCidNum(boolean sendCidNum) {
        this.sendCidNum = sendCidNum;
    }

    public boolean isSendCidNumInbound() {
        return sendCidNumInbound;
    }

    public void setSendCidNumInbound(boolean sendCidNumInbound) {
        this.sendCidNumInbound = sendCidNumInbound;
    }

}
