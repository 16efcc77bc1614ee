/*
 * Carries a PBX route's settings. Its Bean Validation constraints take effect only when the object
 * is validated, for example through @Valid, and they report their messages in Portuguese.
 */
package com.obroro.apphost.record.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class JPbxRouteDTO {

    /**
     * Has no constraint and may be null.
     */
    private Integer id;
	
	/**
	 * Required: null and empty both fail.
	 */
	@NotEmpty(message = "O ip do pbx é obrigatório")
    private String localIp;
	
	/**
	 * Must be non-empty and contain no whitespace: abc passes and "a b" fails.
	 */
	@NotEmpty(message = "O nome de usuário da rota é obrigatório")
    @Pattern(regexp = "^\\S*$", message = "O usuário não pode conter espaço")
    private String user;

    @Pattern(regexp = "^\\S*$", message = "A senha não pode conter espaço")
    private String password;

    /**
     * Kept as text, and only emptiness is checked, not whether it is numeric.
     */
    @NotEmpty(message = "O tempo de sessão é obrigatório")
    private String sessionTimer;

    @NotNull(message = "Enviar identificação do usuário para saida é obrigatório")
    private boolean sendCidNum;

    /**
     * Has no constraint and may be null.
     */
    private String digitTakeLine;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLocalIp() {
        return this.localIp;
    }

    public void setLocalIp(String ip) {
        this.localIp = ip;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionTimer() {
        return this.sessionTimer;
    }

    public void setSessionTimer(String sessionTimer) {
        this.sessionTimer = sessionTimer;
    }

    public boolean isSendCidNum() {
        return this.sendCidNum;
    }

    public void setSendCidNum(boolean sendCidNum) {
        this.sendCidNum = sendCidNum;
    }

    public String getDigitTakeLine() {
        return this.digitTakeLine;
    }

    public void setDigitTakeLine(String digitTakeLine) {
        this.digitTakeLine = digitTakeLine;
    }
}
