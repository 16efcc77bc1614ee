/*
 * Starts and stops a repeating job on the shared TaskScheduler that runs JGetCdrFluxRunnable with
 * the flux API client. The ScheduledFuture is kept so the job can be cancelled later.
 */
package com.obroro.apphost.service.config;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.flux.service.JClientApiFluxService;
import com.obroro.apphost.service.JIntegrationLogService;

import java.util.concurrent.ScheduledFuture;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class JTaskSchedulerCdr {
	private Logger log = Logger.getLogger(JTaskSchedulerCdr.class);

	@Autowired
	private JIntegrationLogService integrationLogService;

	@Autowired
	private TaskScheduler scheduler;
	
	@Autowired
	private JClientApiFluxService apiflux;

	private ScheduledFuture<?> scheduleAtFixedRate;

	public void startSchedulerCdr() {
		// Cancelling any earlier job before scheduling keeps repeated starts from running two
		// collectors at once.
		if (scheduleAtFixedRate != null) scheduleAtFixedRate.cancel(true);
		// The period is 20000 ms, so collection runs every 20 seconds.
		scheduleAtFixedRate = scheduler.scheduleAtFixedRate(new JGetCdrFluxRunnable(apiflux), 20000);
	}
	
	public void stopSchedulerCdr() {
		log.trace("Parando servico de coleta de bilhetes CDR no flux");
		integrationLogService.sentInfo(EIntegrationLog.CDR, "Parando servico de coleta de bilhetes CDR no flux", "");
		// startSchedulerCdr must have run first, since the field stays null until then;
		// cancel(true) also interrupts a running pass.
		scheduleAtFixedRate.cancel(true);
	}

	public ScheduledFuture<?> getScheduleAtFixedRate() {
		return scheduleAtFixedRate;
	}


}
