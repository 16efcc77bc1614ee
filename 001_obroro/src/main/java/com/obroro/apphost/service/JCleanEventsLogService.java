/*
 * Purges old integration log rows. When any exist, it first records a WARN entry about the purge,
 * then deletes every row dated before the start of yesterday. The class has no stereotype
 * annotation, so its @Autowired fields are filled only when Spring creates the instance.
 */
package com.obroro.apphost.service;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.repository.IIntegrationLogRepository;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Service para execução da limpeza de dados no banco de dados.
 *
 */
public class JCleanEventsLogService {

    private Logger LOGGER = Logger.getLogger(JCleanEventsLogService.class);

    @Autowired
    private IIntegrationLogRepository logService;

    @Autowired
    private JIntegrationLogService log;


    /**
     * Método  que apaga os dados de log de evento
     */
    public void cleanLogEvent() {
        long count = logService.count();
        if (count > 0) {
            // The cutoff is 00:00 of yesterday in the default time zone: on day D, rows before
            // 00:00 of D-1 go and all of D-1 and D stay.
            DateTime date = LocalDate.now().minusDays(1).toDateTimeAtStartOfDay();
            // The notice takes the cutoff as its own date, and the delete is strictly before, so
            // this entry survives the purge.
            log.log(EIntegrationLog.PROTOCOL, "Apagado log de eventos pelo agendamento do sistema e mantido os logs até dia: " + date.toString(), ELevel.WARN, EEventType.RECEIVED, "", date.toDate());
            logService.deleteByDateEventBefore(date.toDate());
            LOGGER.debug("Apagado log de eventos pelo agendamento do sistema e mantido os logs até dia: " + date.toString());

        }
    }

}
