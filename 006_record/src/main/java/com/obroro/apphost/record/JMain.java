/*
 * Starts a Spring Boot application with scheduling enabled and, once the context is up, prepares
 * Asterisk routes and then the license state of the recording service. Startup runs in a fixed
 * order: route generation, reading the serial key, one license check, then registration of
 * verification callbacks. Each result from the license client is copied into the shared
 * JLicensesRecordingService, which holds the serial key, the current license and the last error.
 */
package com.obroro.apphost.record;

import com.obroro.apphost.record.services.IAsteriskRouteService;
import com.obroro.apphost.record.services.JLicensesRecordingService;
import com.obroro.licensesclient.JLicenseAPI;
import com.obroro.licensesclient.JLicenseService;
import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;
import com.obroro.licensesclient.exception.JLicenseFailureException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class JMain implements CommandLineRunner {

    private final Logger LOGGER = LoggerFactory.getLogger(JMain.class);
    
    /**
     * Static handle to the running context, assigned in main only after SpringApplication.run
     * returns.
     */
    public static ConfigurableApplicationContext ctx;

    @Autowired
    private IAsteriskRouteService asteriskRouteService;

    @Autowired
    private JLicensesRecordingService licService;

    public static void main(String[] args) {
        ctx = SpringApplication.run(JMain.class, args);
    }

    @Override
    public void run(String... args) throws Exception {
        // An IOException from route generation is only logged, so the license steps below still
        // run.
        try {
            asteriskRouteService.generateRoutes();
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
        }
        
        JLicenseAPI licenceApi = new JLicenseAPI();
        JLicenseService licenseService = licenceApi.getLicenseService("com.obroro.apphost.record");
        final String serialKey = licenceApi.getLicenseService("com.obroro.apphost.record").getSerial();
        licService.setSerialKey(serialKey);
        LOGGER.warn(serialKey);
        try {
            // On success the license is stored; on failure only the error reason is stored and any
            // license set earlier is left in place.
            final JLicense checkLicense = licenseService.checkLicense("00012");
            LOGGER.info(checkLicense.toString());
            licService.setLic(checkLicense);
        } catch (JLicenseFailureException ex) {
            licService.setLicError(ex.getReason());
            LOGGER.error("", ex.getReason());
        }

        // Each callback clears the opposite field before setting its own, so after a verification
        // result licService holds either a license or an error, never both.
        licenseService.scheduleVerification("00012", (JLicense lic) -> {
            licService.setLicError(null);
            licService.setLic(lic);
            LOGGER.debug("", lic);
        }, (JErrorResponse r) -> {
            licService.setLic(null);
            licService.setLicError(r);
            LOGGER.error("", r);
        });

    }

}
