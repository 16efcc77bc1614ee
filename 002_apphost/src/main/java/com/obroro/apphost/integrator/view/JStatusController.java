/*
 * Builds the status page from a snapshot of the running integration. It gathers the selected PMS,
 * the AppHost web-service connection, connection-log summaries for CMNet and Micros, the TCP
 * server state and connection count, the Opera/Micros client target, the database read time and
 * the sizes of the two ticket buffers. Two extra GET endpoints each empty one buffer, record how
 * many tickets were dropped as a WARN integration log entry, and redirect back to the status page.
 */
package com.obroro.apphost.integrator.view;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsApphostRepository;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsRepository;
import com.obroro.apphost.pms.cmnet.db.JIntegrationDBService;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.settings.api.services.IConnectionLogService;
import com.obroro.apphost.settings.api.services.ISettingsService;
import com.obroro.apphost.socket.JTcpProperties;
import com.obroro.apphost.socket.client.api.services.ITcpClientService;
import com.obroro.apphost.socket.server.IServer;
import com.obroro.apphost.ws.JAppHostClientService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class JStatusController {

    @Autowired
    private JIntegrationDBService cMNetDBService;

    @Autowired
    private JAppHostClientService ws;

    @Autowired
    private IConnectionLogService connectionLogService;

    @Autowired
    private IServer tcpServer;

    @Autowired
    private ISettingsService settingsService;

    @Autowired
    private ITcpClientService microsTcpClient;

    @Autowired
    private IBufferTicketsApphostRepository bufferApphost;

    @Autowired
    private IBufferTicketsRepository bufferPms;

    @Autowired
    private JLogsIntegration logsIntegrationService;

    @Autowired
    private JTcpProperties tcpProperties;

    @GetMapping("/status")
    public String getStatus(final Map<String, Object> values) {

        values.put("pms", settingsService.getPMS());

        values.put("isConnected", ws.isConnected());
        // An unset host is shown as an empty string rather than null.
        values.put("host", ws.getAppHostHost() != null ? ws.getAppHostHost() : "");

        values.put("connectionLogsCMNet", connectionLogService.findSummaryForCMNet());
        values.put("connectionLogsMicros", connectionLogService.findSummaryForMicros());

        values.put("connectionCount", tcpServer.getConnectionsCount());

        // The cmnetPort entry holds the TCP port of whichever of CMNet or Desbravador is selected.
        // For any other PMS the entry is not set.
        switch (settingsService.getPMS()) {
        case CMNET:
            values.put("cmnetPort",
                    settingsService.findValueByPropertie(ESettingsKey.CMNET_TCP_PORT).getDataValue());
            break;
        case DESBRAVADOR:
            values.put("cmnetPort",
                    settingsService.findValueByPropertie(ESettingsKey.DESBRAVADOR_TCP_PORT).getDataValue());
            break;
        default:
            break;
        }

        // The else pairs with the inner if, so for MICROS no autoServer entry is put at all. For
        // every other PMS it mirrors the TCP auto-start property as the text "true" or "false".
        if (settingsService.getPMS() != EPMS.MICROS)
            if (tcpProperties.getAutoStartServer())
                values.put("autoServer", "true");
            else
                values.put("autoServer", "false");

        values.put("cmnetIsRunning", tcpServer.isRunning());
        values.put("microsIsConnected", microsTcpClient.isConnected());
        // autoClient is the raw stored OPERA_TCP_AUTOSTART text, while autoServer above comes from
        // JTcpProperties instead of storage.
        values.put("autoClient",
                settingsService.findValueByPropertie(ESettingsKey.OPERA_TCP_AUTOSTART).getDataValue());

        final String operaHost = settingsService.findValueByPropertie(ESettingsKey.OPERA_TCP_HOST).getDataValue();
        final String operaPort = settingsService.findValueByPropertie(ESettingsKey.OPERA_TCP_PORT).getDataValue();

        // The stored host and port are joined into one "host:port" string for display.
        values.put("microsHost", operaHost + ":" + operaPort);

        values.put("cmnetDBActive", settingsService.hasDBConnection());
        // When the DB service has no execution time, a fixed database-read failure message is
        // shown in place of the date.
        values.put("lastRead",
                cMNetDBService.getExecTime() != null ? cMNetDBService.getExecTime().toString("dd/MM/yyyy HH:mm")
                        : "Falha na leitura do banco!");

        // countGC counts the buffer bound for GuestCenter and countPMS the one bound for the PMS,
        // as the delete messages below name them.
        values.put("countGC", bufferApphost.count());

        values.put("countPMS", bufferPms.count());

        return "status";
    }

    @GetMapping("/status/delete/apphost")
    public ModelAndView deleteBufferAppHost() {
        // The count is read before deleteAll so the log entry reports how many tickets were
        // removed. Room is an empty string, which satisfies the non-null room column of
        // JIntegrationLog.
        final long count = bufferApphost.count();
        bufferApphost.deleteAll();
        logsIntegrationService.save(
                new JIntegrationLog(EIntegrationLog.PROTOCOL, count + " bilhete(s) excluido(s) do buffer de envio para o GuestCenter", ELevel.WARN, ""));
        return new ModelAndView("redirect:/status");
    }

    @GetMapping("/status/delete/pms")
    public ModelAndView deleteBufferPms() {
        // Same count, delete and log sequence as the AppHost buffer, applied to the PMS buffer.
        final long count = bufferPms.count();
        bufferPms.deleteAll();
        logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.PROTOCOL, count + " bilhete(s) excluido(s) do buffer de envio para o PMS", ELevel.WARN,
                ""));
        return new ModelAndView("redirect:/status");
    }

}
