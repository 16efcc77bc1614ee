/*
 * Quartz-backed scheduling that keeps at most the one job passed last. start wipes the scheduler
 * and then adds that job with all its triggers in one call.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.services.IScheduleService;

import java.util.Set;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JScheduleServiceImpl implements IScheduleService {

    private static final Logger LOGGER = LoggerFactory.getLogger(JScheduleServiceImpl.class);

    @Autowired
    private Scheduler scheduler;

    @Override
    public void start(JobDetail job, Set<? extends Trigger> triggers) throws SchedulerException {
        // Quartz's clear deletes every job, trigger and calendar, so jobs scheduled elsewhere on
        // this scheduler are lost too.
        clear();
        LOGGER.info("Agendando {} com {} gatilho(s)", job.getJobClass().getSimpleName(), triggers.size());
        // With replace set to true, a job or trigger already stored under the same key is
        // overwritten instead of raising an error.
        scheduler.scheduleJob(job, triggers, true);
    }

    @Override
    public void clear() throws SchedulerException {
        scheduler.clear();
    }

}
