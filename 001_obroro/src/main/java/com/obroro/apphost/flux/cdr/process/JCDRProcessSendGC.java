/*
 * Forwards the call records of a CDR page to the remote API, then saves the page's last id as the
 * LAST_CDR_ID property. The page is flattened into DTOs first. Each DTO goes to the CDR endpoint
 * and, when integration is on, also to the second endpoint first. The saved id lets a later run
 * carry on from that point.
 */
package com.obroro.apphost.flux.cdr.process;

import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.entity.EPropertyName;
import com.obroro.apphost.entity.JProperty;
import com.obroro.apphost.flux.event.manager.JPageCdr;
import com.obroro.apphost.flux.service.JClientApiAppHost;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.JRedirectRequestService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JCDRProcessSendGC {

    @Autowired
    private JPropertyService propertyService;

    @Autowired
    private JClientApiAppHost apiApphost;

    @Autowired
    JRedirectRequestService moduleService;

    public void process(JPageCdr cdrEvent) {
        // The ternary queries the module's status only when the integration property is on.
        // Otherwise it stays false without a lookup.
        boolean isIntegrationGuestCenter = ((this.propertyService.isIntegrationGuestCenter()) ? this.moduleService.getModuleStatus("guestcenter") : false);
        List<JCDRDto> cdrEventToListJCDRDto = JCdrEventToListCDRdto.cdrEventToListJCDRDto(cdrEvent);

        cdrEventToListJCDRDto.forEach(
                cdrDto -> {
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

                    if(isIntegrationGuestCenter) {
                        this.apiApphost.sendCdrFluxToAppHostGc(cdrDto, format.format(new Date()));                    
                    }
                    this.apiApphost.sendCdrFluxToAppHostCdr(cdrDto, format.format(new Date()));                    
                });
        
        // Runs only after every DTO has been sent. An exception from any send stops the loop
        // before this line, so LAST_CDR_ID keeps its old value.
        this.propertyService.updateOrInsert(JProperty.of(EPropertyName.LAST_CDR_ID,String.valueOf(cdrEvent.getLastIdOfLastSession())));                                
    }
}
