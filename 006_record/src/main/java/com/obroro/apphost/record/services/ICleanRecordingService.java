package com.obroro.apphost.record.services;

import com.obroro.apphost.record.dto.JCleanRecordingConfigDTO;
import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;

/**
 * Reads and saves the recording clean-up settings and runs the clean-up of old recordings.
 */
public interface ICleanRecordingService {

    JCleanRecordingConfigDTO get();

    JProperty findById(EProperty key);

    JCleanRecordingConfigDTO save(JCleanRecordingConfigDTO model);

    void cleanOldRecordings();

}
