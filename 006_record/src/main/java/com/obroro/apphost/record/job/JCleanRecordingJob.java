/*
 * Quartz job that, each time it fires, reloads the clean-up settings and runs the recording clean
 * only if automatic clean-up is still enabled, so a setting turned off after scheduling makes the
 * firing do nothing.
 */
package com.obroro.apphost.record.job;

import com.obroro.apphost.record.dto.JCleanRecordingConfigDTO;
import com.obroro.apphost.record.services.impl.JCleanRecordingService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

public class JCleanRecordingJob implements Job {

	@Autowired
	JCleanRecordingService cleanRecordingService;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JCleanRecordingConfigDTO config = cleanRecordingService.get();
		if (config.isAutomaticCleanRecording()) {
			// The stored tolerance is in days and clean expects milliseconds, so for example 15
			// days becomes 15 × 86,400,000 = 1,296,000,000 ms.
			cleanRecordingService.clean(config.getTolerance() * 24 * 60 * 60 * 1000L);
		}

	}

}
