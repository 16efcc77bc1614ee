package com.obroro.apphost.record.services;

import com.obroro.apphost.record.dto.JCleanRecordingConfigDTO;
import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;

import java.util.Map;

import org.quartz.SchedulerException;

/**
 * Reads and saves the recording clean-up settings and runs the clean-up of old recordings.
 */
public interface ICleanRecordingService {

    JCleanRecordingConfigDTO get();

    JProperty findById(EProperty key);

    JCleanRecordingConfigDTO save(JCleanRecordingConfigDTO model);

    void cleanOldRecordings();

    /**
     * Schedules the clean-up job from the stored settings; clearBackupSchedule removes it.
     */
    void startBackupSchedule() throws SchedulerException;

    void clearBackupSchedule() throws SchedulerException;

    /**
     * Field name to error text for each missing or invalid setting.
     */
    Map<String, String> verifyCleanRecording(JCleanRecordingConfigDTO configDto);

    /**
     * Stores in Mongo the answered spool recordings older than the tolerance (ms) and removes them
     * from the spool, with the unanswered ones.
     */
    void clean(Long tolerance);

}
