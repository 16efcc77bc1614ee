/*
 * Debounces voice mail reload requests: a reload is scheduled ten seconds after a request, and
 * further requests are ignored until that reload is done.
 */
package com.obroro.apphost.hotel.service.alarmclock;

import com.obroro.apphost.hotel.asterisk.JFileSynchronizer;

import java.util.concurrent.ScheduledFuture;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class JVoiceMailReloadScheduler {

	private Logger log = Logger.getLogger(JVoiceMailReloadScheduler.class); 
	@Autowired
	private ThreadPoolTaskScheduler threadPool;
	@Autowired
	private JFileSynchronizer synchronizer;

	private ScheduledFuture schedulesMap;
	
	
	public synchronized void reloadVoiceMail() {
		// Being synchronized, the check and the scheduling happen as one step. For example, calls
		// at 0 s, 3 s and 8 s give one reload at 10 s, and a call at 12 s schedules another at 22
		// s.
		if(schedulesMap == null || schedulesMap.isDone()) {
			log.info("AGENDANDO RELOAD");
			schedulesMap = threadPool.schedule(() -> synchronizer.reloadVoiceMailRooms(), DateTime.now().plusSeconds(10).toDate());
		}
	}
	

}
