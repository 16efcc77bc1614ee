/*
 * Builds JDBC connections to the CMNet Oracle database from values read through the settings
 * service. getConnection rebuilds the data source on every call, so edits made in the settings
 * form apply to the next connection without a restart. Errors in either step are recorded in the
 * integration log under SYNC_BD_CMNET. Setup errors are swallowed there, while connection errors
 * are rethrown.
 */
package com.obroro.apphost.pms.cmnet.db;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
import com.obroro.apphost.settings.api.enums.EConnectionType;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.sql.Connection;

import oracle.jdbc.pool.OracleDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Configuração da base de dados do CM
 */
@Component
public class JCMNetConnectionManager {

    private Logger log = LoggerFactory.getLogger(JCMNetConnectionManager.class);

    @Autowired
    private ISettingsService settingsService;

    @Autowired
    private IIntegrationLogRepository logIntegration;

    /**
     * Replaced on each setupDataSource call, so it reflects the settings as they were at the
     * latest connection attempt.
     */
    private OracleDataSource ds;



    public void setupDataSource() {
        try {
            ds = new OracleDataSource();
            ds.setDriverType("thin");
            ds.setServerName(settingsService.findValueByPropertie(ESettingsKey.CMNET_DB_HOST).getDataValue());
            ds.setNetworkProtocol("tcp");

            // The stored connection type decides how the fixed name cm is sent: SID sends it as
            // the database name, and any other value sends it as a service name.
            if (EConnectionType.SID.name().equals(settingsService
                    .findValueByPropertie(ESettingsKey.CMNET_CONN_TYPE).getDataValue())) {
                ds.setDatabaseName("cm");
            } else {
                ds.setServiceName("cm");
            }

            // A non-numeric or missing port makes parseInt throw, which lands in the catch below
            // and is logged rather than propagated.
            ds.setPortNumber(Integer.parseInt(settingsService
                    .findValueByPropertie(ESettingsKey.CMNET_DB_PORT).getDataValue()));
            ds.setUser(settingsService
                    .findValueByPropertie(ESettingsKey.CMNET_DB_USER).getDataValue());
            ds.setPassword(settingsService
                    .findValueByPropertie(ESettingsKey.CMNET_DB_PASSWORD).getDataValue());

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex.getCause());
            String cause = ex.getCause() != null ? ex.getCause().toString() : ex.toString();
            logIntegration.save( new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET,cause,ELevel.ERROR,""));
        }
    }

    public Connection getConnection() {
        try {
            setupDataSource();
            Connection conn = ds.getConnection();
            // Auto-commit is on, so each statement run on this connection is committed on its own.
            conn.setAutoCommit(true);

            return conn;

        } catch (Exception e) {
            String cause = e.getCause() != null ? e.getCause().toString() : e.toString();
            logIntegration.save( new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET,cause,ELevel.ERROR,"",null));
            // Callers get an unchecked exception wrapping the original, after the failure has been
            // written to the integration log.
            throw new RuntimeException(e);
        }

    }

}
