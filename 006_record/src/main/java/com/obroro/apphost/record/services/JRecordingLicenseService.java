/*
 * Keeps the latest license check result for the recording module. At startup it registers a
 * scheduled verification, and each callback replaces the cached state, so after any check only one
 * of license and error is set.
 */
package com.obroro.apphost.record.services;

import com.obroro.licensesclient.JLicenseService;
import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JRecordingLicenseService {

    private final Logger logger = LoggerFactory.getLogger(JRecordingLicenseService.class);

    private JLicense license;
    private JErrorResponse error;

    @Autowired
    private JLicenseService service;

    @PostConstruct
    void setUP() {
        service.scheduleVerification("00012", 
                (JLicense t) -> {
                    license = t;
                    error = null;
                    logger.info(t.toString());
        }, (JErrorResponse u) -> {
            error = u;
            license = null;
            logger.warn(u.toString());
        });
    }

    /**
     * Returns 0 before the first successful check and after any failed one, since both leave
     * license null.
     */
    public int getQuantity() {
        if (license == null) {
            return 0;
        }
        return license.getQuantity();
    }

    public JErrorResponse getError() {
        return error;
    }

    public JLicense getLicense() {
        return license;
    }

}
