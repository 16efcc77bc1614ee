/*
 * At startup, once its dependencies are injected, brings the Quartz schedule in line with the
 * stored setting, starting the clean-up trigger when automatic clean-up is enabled and clearing
 * any existing one otherwise.
 */
package com.obroro.apphost.record.schedule;

import com.obroro.apphost.record.dto.JCleanRecordingConfigDTO;
import com.obroro.apphost.record.services.impl.JCleanRecordingService;

import javax.annotation.PostConstruct;

import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JCleanRecordingSchedule {

	@Autowired
	JCleanRecordingService cleanRecordingService;
	
	/**
	 * A SchedulerException thrown here propagates out of bean initialisation, so a scheduler
	 * failure stops this component from being created.
	 */
	@PostConstruct
	private void postConstruct() throws SchedulerException {
		JCleanRecordingConfigDTO config = cleanRecordingService.get();
		if (config.isAutomaticCleanRecording()) {
			cleanRecordingService.startBackupSchedule();
		}else {
			cleanRecordingService.clearBackupSchedule();
		}
	}
	
}
