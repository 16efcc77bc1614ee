/*
 * Stand-in for the maker's licence client library (com.obroro.licensesclient). It ALWAYS refuses:
 * checkLicense throws JLicenseFailureException and scheduleVerification calls the error callback,
 * at once and then every hour. No key or setting makes it pass.
 */
package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;
import com.obroro.licensesclient.exception.JLicenseFailureException;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class JLicenseService {

    private static final long VERIFICATION_PERIOD_HOURS = 1;
    private static final int NO_LICENSE_CODE = 404;

    private final String appPackage;

    JLicenseService(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Serial of this machine: its machine-id, else its host name.
     */
    public String getSerial() {
        Path machineId = Paths.get("/etc/machine-id");
        try {
            if (Files.isReadable(machineId)) {
                return new String(Files.readAllBytes(machineId), StandardCharsets.UTF_8).trim();
            }
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            return "unknown";
        }
    }

    public JLicense checkLicense(String productCode) throws JLicenseFailureException {
        throw new JLicenseFailureException(refusal(productCode));
    }

    public void scheduleVerification(String productCode, Consumer<JLicense> onLicense, Consumer<JErrorResponse> onError) {
        onError.accept(refusal(productCode));
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "license-verification-" + productCode);
            t.setDaemon(true);
            return t;
        });
        executor.scheduleAtFixedRate(() -> onError.accept(refusal(productCode)),
                VERIFICATION_PERIOD_HOURS, VERIFICATION_PERIOD_HOURS, TimeUnit.HOURS);
    }

    private JErrorResponse refusal(String productCode) {
        return new JErrorResponse(NO_LICENSE_CODE, "Licença não encontrada para o produto " + productCode + " (" + appPackage + ")");
    }
}
