/*
 * Starts the hotel integration service under Spring with scheduling enabled, then runs a fixed
 * startup sequence in run once the context is ready. The sequence opens the Asterisk connection,
 * hands each alarm stored as SCHEDULED back to the alarm scheduler, and synchronizes the PJSIP
 * configuration. Last, it starts a recurring license check whose callbacks write the outcome into
 * the shared JLicenseGuestCenterService.
 */
package com.obroro.apphost.hotel;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.criteria.AAlarmClockCriteria;
import com.obroro.apphost.database.service.JAlarmClockService;
import com.obroro.apphost.hotel.asterisk.IConnectAsterisk;
import com.obroro.apphost.hotel.asterisk.JFileSynchronizer;
import com.obroro.apphost.hotel.service.JLicenseGuestCenterService;
import com.obroro.apphost.hotel.service.alarmclock.JAlarmClockScheduler;
import com.obroro.licensesclient.JLicenseAPI;
import com.obroro.licensesclient.JLicenseService;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class AppHostHotelApplication implements CommandLineRunner{

	private Logger log = Logger.getLogger(AppHostHotelApplication.class);
	
	@Autowired private IConnectAsterisk connectAsterisk;
	
	@Autowired
	private JAlarmClockService alarmClockService;
	
	@Autowired
	private JAlarmClockScheduler scheduler;
	
	@Autowired
	private JFileSynchronizer fileSynchronizer;

	@Autowired
	private JLicenseGuestCenterService licService;
	
	public static void main(String[] args) {
		SpringApplication.run(AppHostHotelApplication.class, args);
	}

	@Override
	public void run(String... args) {		
		this.connectAsterisk.startConnectionAstersik();
		
		// Only alarms whose status equals SCHEDULED are selected. Each one is passed to
		// reScheduleAlarm in turn, and an empty result schedules nothing.
		JCriteria criteria = JCriteria.of(AAlarmClockCriteria.STATUS_EQ, EAlarmStatus.SCHEDULED);
		List<JAlarmClock> scheduledAlarms = alarmClockService.readByCriteria(criteria);
		scheduledAlarms.forEach(scheduler::reScheduleAlarm);
		
		// The PJSIP sync here is the same call that the /api/v1/asterisk/sip/reload endpoint
		// triggers on demand.
		fileSynchronizer.syncPJSIP();

		JLicenseAPI licenceApi = new JLicenseAPI();
		JLicenseService licenseService = licenceApi.getLicenseService("com.obroro.apphost.hotel");
		// The success callback stores the license and clears any earlier error. The failure
		// callback logs the reason, clears the license and stores the reason. After any callback,
		// licService therefore holds either a license or an error, never both.
		licenseService.scheduleVerification("00001", lic -> {
			this.licService.setLic(lic);
			this.licService.setLicError(null);
			log.info(lic);			
		}, r -> {
			log.error(r);
			this.licService.setLic(null);
			this.licService.setLicError(r);
		});
	}
}
