/*
 * Adapts the flux service's CDR fetch to a Runnable, so it can be handed to an executor or a
 * thread.
 */
package com.obroro.apphost.service.config;

import com.obroro.apphost.flux.service.JClientApiFluxService;

public class JGetCdrFluxRunnable implements Runnable {

	private JClientApiFluxService apiflux;

	public JGetCdrFluxRunnable(JClientApiFluxService apiflux) {
		this.apiflux = apiflux;
	}

	@Override
	public void run() {
		apiflux.getCDRFlux();
	}

}
