/*
 * Every minute, if a PBX type other than NONE is configured, loads every buffered CDR row, clears
 * the buffer, and resends each row to the app host. Rows tagged "CDR" are always sent; rows tagged
 * "GC" are sent only when guest center is active. FLUX uses the flux client and ISION uses the
 * bean config. A shared counter of handled rows lets the catch block write back the rows that were
 * not yet processed.
 */
package com.obroro.apphost.buffer;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.entity.JBufferCdr;
import com.obroro.apphost.flux.service.JClientApiAppHost;
import com.obroro.apphost.repository.IBufferCdrRepository;
import com.obroro.apphost.service.JIntegrationLogService;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.JRedirectRequestService;
import com.obroro.apphost.service.config.JBeanConfig;
import com.obroro.apphost.util.JRequestUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class JGetBufferSentCDR {

    private Logger log = Logger.getLogger(JGetBufferSentCDR.class);

    @Autowired
    private IBufferCdrRepository bufferCdr;

    @Autowired
    private JClientApiAppHost apiApphost;

    @Autowired
    private JIntegrationLogService integrationLogService;

    @Autowired
    private JBeanConfig bean;

    @Autowired
    JRedirectRequestService moduleService;

    @Autowired
    private JPropertyService propertyService;
    
    /**
     * Used when a row has no first-date string. SimpleDateFormat is not thread-safe, but
     * fixedDelay runs this method one call at a time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * The next run starts 60 s after the previous one finishes, so runs never overlap.
     */
    @Scheduled(fixedDelay = 60000)
    public void getBufferCdr() {
        if (propertyService.getTypePBX() != EPBXType.NONE) {
            List<JBufferCdr> bufferList = bufferCdr.findAll();
            // An AtomicInteger is used because the forEach lambdas need an effectively final
            // holder for the count.
            AtomicInteger sentCount = new AtomicInteger();
            try {
                // Same gating rule as at startup: the module status is queried only when the
                // property flag is true.
                boolean isIntegrationGuestCenter = propertyService.isIntegrationGuestCenter() ? moduleService.getModuleStatus("guestcenter") : false;
                if (bufferList != null && !bufferList.isEmpty()) {
                    // The buffer is cleared before resending; on failure the entries not yet sent are saved back
                    int countCdr = bufferCdr.deleteAllCdr();
                    int countGc = 0;
                    if (isIntegrationGuestCenter) {
                        countGc = bufferCdr.deleteAllGc();
                    }

                    if (propertyService.getTypePBX() == EPBXType.FLUX) {

                        if (countCdr != 0) {
                            integrationLogService.sentInfo(EIntegrationLog.CDR, "Enviando " + countCdr + " bilhete(s) cdr-iphostcdr FLUX do buffer!", "");
                        }

                        if (countGc != 0) {
                            integrationLogService.sentInfo(EIntegrationLog.CDR, "Enviando " + countGc + " bilhete(s) cdr-guestcenter do buffer!", "");
                        }

                        bufferList.forEach(buffer -> {
                            if (isIntegrationGuestCenter && buffer.getServiceApi() != null && buffer.getServiceApi().equals("GC")) {
                                // The date sent is firstDateEvent unless that string is empty, in
                                // which case dateEvent is formatted as dd/MM/yyyy HH:mm:ss. A null
                                // firstDateEvent throws here and goes to the catch.
                                apiApphost.sendCdrFluxToAppHostGc(JRequestUtils.processBufferCdrToCdrDto(buffer), buffer.getFirstDateEvent().isEmpty() ? format.format(buffer.getDateEvent()) : buffer.getFirstDateEvent());
                            }
                            if (buffer.getServiceApi() != null && buffer.getServiceApi().equals("CDR")) {
                                apiApphost.sendCdrFluxToAppHostCdr(JRequestUtils.processBufferCdrToCdrDto(buffer), buffer.getFirstDateEvent().isEmpty() ? format.format(buffer.getDateEvent()) : buffer.getFirstDateEvent());
                            }
                            // The counter is incremented after the sends for every row, including
                            // rows with neither tag. For example, if the send for row 3 of 5
                            // throws, the count is 2, and the catch re-saves rows 3 to 5.
                            sentCount.incrementAndGet();
                        });

                    } else if (propertyService.getTypePBX() == EPBXType.ISION) {

                        if (countCdr != 0) {
                            integrationLogService.sentInfo(EIntegrationLog.CDR, "Enviando " + countCdr + " bilhete(s) cdr-iphostcdr ISION do buffer!", "");
                        }

                        if (countGc != 0) {
                            integrationLogService.sentInfo(EIntegrationLog.CDR, "Enviando " + countGc + " bilhete(s) cdr-guestcenter do buffer!", "");
                        }

                        // Same tag routing as the FLUX branch, but sent through the bean config's
                        // two methods.
                        bufferList.forEach(buffer -> {
                            if (isIntegrationGuestCenter && buffer.getServiceApi() != null && buffer.getServiceApi().equals("GC")) {
                                bean.sentCdrIsionToAppHost(JRequestUtils.processBufferCdrToCdrDto(buffer), buffer.getFirstDateEvent().isEmpty() ? format.format(buffer.getDateEvent()) : buffer.getFirstDateEvent());
                            }
                            if (buffer.getServiceApi() != null && buffer.getServiceApi().equals("CDR")) {
                                bean.sentCdrIsionToApphostCDR(JRequestUtils.processBufferCdrToCdrDto(buffer), buffer.getFirstDateEvent().isEmpty() ? format.format(buffer.getDateEvent()) : buffer.getFirstDateEvent());
                            }
                            sentCount.incrementAndGet();

                        });
                    }
                }

                log.trace("Buffer CDR");
            } catch (Exception e) {
                // Any exception, including one from a send partway through the list, saves back
                // the loaded entries that were not yet sent.
                bufferCdr.saveAll(bufferList.subList(sentCount.get(), bufferList.size()));
                // Only the exception's cause is logged, not the exception itself.
                log.error(e.getCause());
            }

        }
    }

}
