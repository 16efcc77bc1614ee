/*
 * Holds the current license and the last license error as mutable state on a Spring-managed bean,
 * so whatever sets them shares the values with every caller of the getters; both start as null.
 */
package com.obroro.apphost.hotel.service;

import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;

import org.springframework.stereotype.Service;

@Service
public class JLicenseGuestCenterService {

    private JLicense lic;

    private JErrorResponse licError;

    public JLicenseGuestCenterService() {
    }

    public JLicense getLic() {
        return lic;
    }

    public void setLic(JLicense lic) {
        this.lic = lic;
    }

    public JErrorResponse getLicError() {
        return licError;
    }

    public void setLicError(JErrorResponse licError) {
        this.licError = licError;
    }
}
