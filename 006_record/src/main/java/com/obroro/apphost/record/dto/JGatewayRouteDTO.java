/*
 * Carries a GATEWAY or CONVERTE route for creation or change, with Bean Validation rules on its
 * fields. The route type is required and decides which kind of route is stored. User, ip and port
 * are mandatory. Password, expiration, session timer and connection type are optional.
 */
package com.obroro.apphost.record.dto;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * A GATEWAY or CONVERTE route; the type comes with the request.
 */
public class JGatewayRouteDTO {

    /**
     * Has no constraint, so a request may omit it.
     */
    private Integer id;

    /**
     * Must be non-empty and hold no whitespace at all; "^\S*$" rejects even one inner space.
     */
    @NotEmpty(message = "O usuário da rota é obrigatório")
    @Pattern(regexp = "^\\S*$", message = "O usuário não pode conter espaço")
    private String user;

    @Pattern(regexp = "^\\S*$", message = "A senha não pode conter espaço")
    private String password;

    @NotEmpty(message = "O ip do gateway é obrigatório")
    @Pattern(regexp = "^\\S*$", message = "O ip não pode conter espaço")
    private String ip;

    @NotNull(message = "A porta é obrigatória")
    @Min(value = 0, message = "A porta deve estar entre 0 e 65535")
    @Max(value = 65535, message = "A porta deve estar entre 0 e 65535")
    private Integer port;

    /**
     * Unconstrained; null is allowed and no range is enforced here.
     */
    private Integer expirationTime;

    /**
     * Required here too, because the same class is used for both GATEWAY and CONVERTE routes.
     */
    @NotEmpty(message = "O tipo da rota é obrigatório")
    private String type;

    /**
     * Free text with no format check in this class.
     */
    private String sessionTimer;

    /**
     * Primitive flags that stay false when the request omits them.
     */
    private boolean sendCidNum;

    private boolean sendCidNumInbound;

    /**
     * Not validated; any string or null is accepted.
     */
    private String connectionType;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public boolean isSendCidNumInbound() {
        return sendCidNumInbound;
    }

    public void setSendCidNumInbound(boolean sendCidNumInbound) {
        this.sendCidNumInbound = sendCidNumInbound;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

}
