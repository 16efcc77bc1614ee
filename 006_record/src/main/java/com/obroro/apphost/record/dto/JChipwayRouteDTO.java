/*
 * Carries the settings of one chipway route (address, port, credentials, group, registration
 * expiry, caller-ID flags and connection type) as a plain bean with a getter and setter per field.
 * Annotations let a Bean Validation validator reject a missing address, port, user, password,
 * group or expiry, and whitespace in address, user or password.
 */
package com.obroro.apphost.record.dto;

import com.obroro.apphost.record.entity.JGroup;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * Constraints are checked only when a Bean Validation validator runs on an instance. The setters
 * do no checks of their own.
 */
public class JChipwayRouteDTO {
	/**
	 * Has no constraints, so it may stay null when the instance is validated.
	 */
	private Integer id;

	@NotEmpty(message = "O ip do chipway é obrigatório")
	@Pattern(regexp = "^\\S*$", message = "O ip não pode conter espaço")
	private String ip;

	/**
	 * Both bounds are inclusive, so 0 is accepted.
	 */
	@NotNull(message = "A porta do chipway é obrigatório")
	@Min(value = 0, message = "A porta deve estar entre 0 e 65535")
	@Max(value = 65535, message = "A porta deve estar entre 0 e 65535")
	private Integer port;

	/**
	 * Same rule as the address: non-empty and without any whitespace character.
	 */
	@NotEmpty(message = "O usuário do chipway é obrigatório")
	@Pattern(regexp = "^\\S*$", message = "O usuário não pode conter espaço")
	private String user;

	@NotEmpty(message = "A senha do chipway é obrigatório")
	@Pattern(regexp = "^\\S*$", message = "A senha não pode conter espaço")
	private String password;

	@NotNull(message = "O grupo do chipway é obrigatório")
	private JGroup group;

	/**
	 * Only presence is checked, so zero or negative values pass validation.
	 */
	@NotNull(message = "O tempo para expiração do registro é obrigatório")
	private Integer expirationTime;

	/**
	 * Free text with no constraints, so null or any format passes validation.
	 */
	private String sessionTimer;

	/**
	 * Primitive boolean, so it reads false unless set and can never be null.
	 */
	private boolean sendCidNum;

	private boolean sendCidNumInbound;

	/**
	 * Unconstrained, so any string or null is accepted.
	 */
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

	public JGroup getGroup() {
		return group;
	}

	public void setGroup(JGroup group) {
		this.group = group;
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
