/*
 * Carries a SIP trunk route for creation or change. The user, which the messages call the route
 * name, and two addresses are required, along with a port. Unlike the other route types, it has no
 * password and no expiration time.
 */
package com.obroro.apphost.record.dto;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class JSipTrunkRouteDTO {

    private Integer id;

    /**
     * Non-empty and without any whitespace.
     */
    @NotEmpty(message = "O nome da rota é obrigatório")
    @Pattern(regexp = "^\\S*$", message = "O usuário não pode conter espaço")
    private String user;

    /**
     * Its message names it the trunk domain. There is no whitespace rule, unlike the user.
     */
    @NotEmpty(message = "O domínio do tronco é obrigatório")
    private String ip;

    /**
     * Its message names it the trunk ip. It is only checked for emptiness.
     */
    @NotEmpty(message = "O ip do tronco é obrigatório")
    private String localIp;

    @NotNull(message = "A porta é obrigatória")
    @Min(value = 0, message = "A porta deve estar entre 0 e 65535")
    @Max(value = 65535, message = "A porta deve estar entre 0 e 65535")
    private Integer port;

    /**
     * Free text, may be null.
     */
    private String sessionTimer;

    /**
     * Primitive, so it is false when omitted.
     */
    private boolean sendCidNum;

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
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

    public boolean isSendCidNum() {
        return sendCidNum;
    }

    public void setSendCidNum(boolean sendCidNum) {
        this.sendCidNum = sendCidNum;
    }

}
