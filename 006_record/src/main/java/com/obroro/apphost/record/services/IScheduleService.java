/*
 * Lets callers schedule one job with its triggers, or clear the scheduler. As the implementation
 * shows, clear removes all scheduling data, not just what start added.
 */
package com.obroro.apphost.record.services;

import java.util.Set;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * Runs one job on the Quartz scheduler: start replaces whatever was scheduled before.
 */
public interface IScheduleService {

    void start(JobDetail job, Set<? extends Trigger> triggers) throws SchedulerException;

    void clear() throws SchedulerException;

}
