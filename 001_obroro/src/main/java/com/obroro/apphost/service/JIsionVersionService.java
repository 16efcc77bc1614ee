/*
 * Holds one Ision version number in a singleton bean, null until setVersion is called; JPBXService
 * passes it on each Ision check-in and check-out.
 */
package com.obroro.apphost.service;

import org.springframework.stereotype.Service;

/**
 * Service para versão do Ision
 *
 */
@Service
public class JIsionVersionService {
	private Integer version;

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getVersion() {
		return version;
	}
}
