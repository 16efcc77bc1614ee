/*
 * Opens JDBC connections to the room database, which is Oracle or PostgreSQL depending on the
 * value of settingsService.getTypeDataBase(). Each getConnection call first rebuilds the matching
 * data source from the current settings values, so changed settings apply on the next call without
 * a restart. Errors while configuring Oracle are logged and stored as integration log entries, and
 * the code then still tries to connect. A SQLException while connecting is stored too and then
 * rethrown unchecked. Both data sources live in fields and are replaced on every call.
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
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

/**
 * Recurso para gerenciar conexões com o Banco de Dados (DB)
 *
 */
@Component
public class JDataBaseConnectionManager {

    private Logger log = LoggerFactory.getLogger(JDataBaseConnectionManager.class);
    @Autowired
    private ISettingsService settingsService;
    @Autowired
    private IIntegrationLogRepository logIntegration;

    private OracleDataSource dsOracle;
    private DriverManagerDataSource dsPsql;

    public void setupDataSourceOracle() {
        try {
            dsOracle = new OracleDataSource();
            dsOracle.setDriverType("thin");
            dsOracle.setServerName(settingsService.findValueByPropertie(ESettingsKey.CMNET_DB_HOST).getDataValue());
            dsOracle.setNetworkProtocol("tcp");
            // The same name "cm" is set either as the SID or as the service name; any setting
            // value other than exactly the SID enum name takes the service-name branch.
            if (EConnectionType.SID.name().equals(settingsService.findValueByPropertie(ESettingsKey.CMNET_CONN_TYPE).getDataValue())) {
                dsOracle.setDatabaseName("cm");
            } else {
                dsOracle.setServiceName("cm");
            }

            // A non-numeric port throws NumberFormatException, which the catch below handles, so
            // user and password are then left unset on this instance and the later connect attempt
            // runs without them.
            dsOracle.setPortNumber(Integer.parseInt(settingsService.findValueByPropertie(ESettingsKey.CMNET_DB_PORT).getDataValue()));
            dsOracle.setUser(settingsService.findValueByPropertie(ESettingsKey.CMNET_DB_USER).getDataValue());
            dsOracle.setPassword(settingsService.findValueByPropertie(ESettingsKey.CMNET_DB_PASSWORD).getDataValue());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex.getCause());
            // The stored detail prefers the cause's text and uses the exception's own text when
            // there is no cause.
            String detail = ex.getCause() != null ? ex.getCause().toString() : ex.toString();
            logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET, detail, ELevel.ERROR, ""));
        }
    }

    private void setupeDataSourcePsql() {
        dsPsql = new DriverManagerDataSource();
        dsPsql.setDriverClassName("org.postgresql.Driver");
        dsPsql.setUrl("jdbc:postgresql://" + settingsService.findValueByPropertie(ESettingsKey.PSQL_DB_HOST).getDataValue()
                + ":" + settingsService.findValueByPropertie(ESettingsKey.PSQL_DB_PORT).getDataValue()
                + "/" + settingsService.findValueByPropertie(ESettingsKey.PSQL_DATABASE).getDataValue());
        dsPsql.setUsername(settingsService.findValueByPropertie(ESettingsKey.PSQL_DB_USER).getDataValue());
        dsPsql.setPassword(settingsService.findValueByPropertie(ESettingsKey.PSQL_DB_PASSWORD).getDataValue());
    }

    /**
     * The caller owns the returned connection and must close it. The result is null when the type
     * is NONE or any value other than ORACLE and PSQL, and only NONE writes a log entry.
     */
    public Connection getConnection() {
        Connection conn = null;
        try {
            if (settingsService.getTypeDataBase().equals("ORACLE")) {
                setupDataSourceOracle();
                conn = dsOracle.getConnection();
                // Auto-commit is set, so each statement run on this connection commits by itself.
                conn.setAutoCommit(true);
                return conn;
            } else if (settingsService.getTypeDataBase().equals("PSQL")) {
                setupeDataSourcePsql();
                conn = dsPsql.getConnection();
                conn.setAutoCommit(true);
                return conn;
            } else if (settingsService.getTypeDataBase().equals("NONE")) {
                logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET, "Sem conexão com banco de dados", ELevel.ERROR, "", null));
            }
            return null;

        } catch (SQLException e) {
            // The failure is stored first and then wrapped in RuntimeException, so callers get an
            // unchecked exception instead of null.
            logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET, e.getLocalizedMessage(), ELevel.ERROR, "", null));
            throw new RuntimeException(e);
        }
    }

}
