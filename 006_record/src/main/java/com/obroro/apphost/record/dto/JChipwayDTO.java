/*
 * Request body naming a chipway device by IP, with a database and a reboot flag. Validation
 * rejects an empty ip or a null database with the messages given.
 */
package com.obroro.apphost.record.dto;

import com.obroro.apphost.record.tcp.chipway.JChipwayIpDatabase;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class JChipwayDTO {

	@NotEmpty(message = "O ip do chipway é obrigatório")
	private String ip;
    
	/**
	 * Primitive, so a request that omits reboot binds it as false.
	 */
	private boolean reboot;
	
    @NotNull(message = "O banco do chipway é obrigatório")
	private JChipwayIpDatabase database;
    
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

	public JChipwayIpDatabase getDatabase() {
		return database;
	}

	public void setDatabase(JChipwayIpDatabase database) {
		this.database = database;
	}
	
	
}
