package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.services.IFileService;
import com.obroro.apphostredirectclient.dto.JDiskInfoDTO;
import com.obroro.apphostredirectclient.service.impl.JDiskInfoService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Response;

/**
 * Reads disk figures from JDiskInfoService. Any failure is logged and reported as 0.
 */
@Service
public class JFileService implements IFileService {

    private final Logger LOGGER = LoggerFactory.getLogger(JFileService.class);

    @Autowired
    private JDiskInfoService systemInfoService;

    @Override
    public Integer getRemainingHours() {
        int remaining = 0;

        Response<JDiskInfoDTO> diskInfoResponse;
        try {

            diskInfoResponse = this.systemInfoService.getDiskInfo();
            // A failed response or an empty body leaves the result at 0.
            if (diskInfoResponse.isSuccessful()) {
                JDiskInfoDTO diskInfo = diskInfoResponse.body();
                if (diskInfo != null) {

                    // approximate storage consumed per recorded second
                    double mp3BytesPerSeconds = 19.53125;
                    double gsmBytesPerSeconds = 19.53125;
                    double jsonBytesPerSeconds = 0.625;

                    // 39.6875 per second × 3600 = 142875 per hour.
                    double aproxBytesPerHour = (mp3BytesPerSeconds + gsmBytesPerSeconds + jsonBytesPerSeconds) * 60 * 60;

                    // Only 90% of free space counts, truncated to whole hours. Example: free
                    // 1,000,000,000,000 → 9e8 after ×0.9/1000 → 9e8/142875 ≈ 6299.2 → 6299.
                    remaining = (int) Math.floor(diskInfo.getFreeSpace() * .90 / 1000 / aproxBytesPerHour);
                }

            }
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
        }

        return remaining;
    }

    @Override
    public Double getUsedStoragePercent() {

        double used = 0;
        Response<JDiskInfoDTO> diskInfoResponse;
        try {

            diskInfoResponse = this.systemInfoService.getDiskInfo();
            if (diskInfoResponse.isSuccessful()) {
                JDiskInfoDTO diskInfo = diskInfoResponse.body();
                if (diskInfo != null) {
                    // The double sum keeps the next division from being integer division.
                    double totalSpace = diskInfo.getFreeSpace().doubleValue() + diskInfo.getUsedSpace().longValue();
                    // used/(free+used)×100, e.g. used 300 and free 700 give 30.0. When both are 0
                    // the result is NaN.
                    used = (diskInfo.getUsedSpace().longValue() / totalSpace) * 100;
                }

            }
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);

        }

        return used;
    }
}
