/*
 * Request body naming a converte device by IP, with a database and a reboot flag. Validation
 * rejects an empty ip or a null database with the messages given.
 */
package com.obroro.apphost.record.dto;

import com.obroro.apphost.record.tcp.converte.JConverteIpDatabase;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class JConverteDTO {
	
	@NotEmpty(message = "O ip do converte é obrigatório")
	private String ip;
    
	/**
	 * Primitive, so a request that omits reboot binds it as false.
	 */
	private boolean reboot;
	
    @NotNull(message = "O banco do converte é obrigatório")
	private JConverteIpDatabase database;
    
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean getReboot() {
		return reboot;
	}

	public void setReboot(boolean reboot) {
		this.reboot = reboot;
	}

	public JConverteIpDatabase getDatabase() {
		return database;
	}

	public void setDatabase(JConverteIpDatabase database) {
		this.database = database;
	}
	
}
