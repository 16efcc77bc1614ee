/*
 * Maps phone numbers to call types, call charges and country groups by delegating to the billing
 * library and the country services. getCallType translates the library's classification into
 * ECallType. getCountryCode takes three digits after the first two and resolves them through the
 * country service, and getGroupWithCountry uses that code to load a group. getCallAmount prices a
 * duration, and billingByCountryGroupEnabled reports whether any group cost is set.
 */
package com.obroro.apphost.hotel.service;

import com.obroro.apphost.commons.entity.JCountryGroup;
import com.obroro.apphost.commons.entity.enums.ECallType;
import com.obroro.apphost.commons.util.JMathUtils;
import com.obroro.apphost.database.service.JCountryGroupService;
import com.obroro.apphost.database.service.JCountryService;
import com.obroro.billing.cdr.JBilling;
import com.obroro.billing.cdr.controller.util.JPhoneNumberUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JBillingService {

    private final int MINUTE_IN_SECONDS = 60;

    @Autowired
    private JBilling billing;

    @Autowired
    private JCountryService countryService;

    @Autowired
    private JCountryGroupService countryGroupService;

    /**
     * LocalMovel and DDDMovel both map to CELL_PHONE; any other classification yields null, so
     * callers must handle a missing type.
     */
    public ECallType getCallType(String number){
        switch (billing.getCallType(number)){
            case LocalFixo: return ECallType.LOCAL;
            case LocalMovel: return ECallType.CELL_PHONE;
            case DDDFixo: return ECallType.INTER_URBAN;
            case DDDMovel: return ECallType.CELL_PHONE;
            case DDI: return ECallType.INTERNATIONAL;
            default: return null;
        }
    }

    /**
     * Passes the duration and the 60-second unit to JMathUtils.roundUp and multiplies what it
     * returns by callCost.
     */
    public float getCallAmount(int durationSeconds, float callCost){
        return JMathUtils.roundUp(durationSeconds, MINUTE_IN_SECONDS) * callCost;
    }

    public JCountryGroup getGroupWithCountry(String number){
        String countryCode = getCountryCode(number);
        if (countryCode != null){
            return countryGroupService.getGroupAndCountryByCountryCode(countryCode);
        }
        return null;
    }

    /**
     * Only digits are kept, then indexes 2 to 4 are taken: "+00 351 912" strips to "00351912" and
     * gives "351". Fewer than five digits makes substring throw StringIndexOutOfBoundsException.
     */
    public String getCountryCode(String number){
        number = JPhoneNumberUtil.stripNonDigits(number);
        String cutOutCode = number.substring(2,5);
        String countryCode = countryService.getCodeByCutOut(cutOutCode);
        return countryCode;
    }

    public Boolean billingByCountryGroupEnabled(){
        // If the reference to one of this costs is not null
        // it means that the country group costs as active
        return !countryGroupService.allGroupsCostsAreNull();
    }

}
