/*
 * Drives the tracker service from two fixed-delay Spring schedules: a tracker pass every 40
 * seconds and a pending pass every 30 minutes.
 */
package com.obroro.apphost.record.schedule;

import com.obroro.apphost.record.services.ITrackerService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class JTrackerSchedule {
	
	@Autowired
	private ITrackerService trackerService;
	
    @Scheduled(fixedDelay = 40000)
    public void doTrackerSchedule() {
		trackerService.doTracker();
    }
    
    @Scheduled(fixedDelay = 1800000) 
    public void doPendentTrackerSchedule() {
    	// The pending window runs from 86,400,000 ms (24 hours) before now up to now.
    	trackerService.doPendentTracker(new Date(System.currentTimeMillis() - 86400000L), new Date());
    }

}
