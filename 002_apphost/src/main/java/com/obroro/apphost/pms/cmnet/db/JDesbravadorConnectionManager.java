/*
 * Opens PostgreSQL connections to a local database with a fixed URL and fixed credentials,
 * rebuilding the data source on every getConnectionpsql call. Connections use auto-commit. A
 * SQLException is logged through java.util.logging and the method then returns null.
 */
package com.obroro.apphost.pms.cmnet.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

/**
 * Recurso para gerenciar conexões com o Banco de Dados - Interface Desbravador
 */
@Component
public class JDesbravadorConnectionManager {

    DriverManagerDataSource ds = null;

    private void setupeDataSource() {
        ds = new DriverManagerDataSource();
        ds.setDriverClassName("org.postgresql.Driver");
        ds.setUrl("jdbc:postgresql://localhost:5432/postgres");
        ds.setUsername("internet");
        ds.setPassword("DB_PASSWORD_PLACEHOLDER");
    }

    public Connection getConnectionpsql() {
        try {
            setupeDataSource();
            Connection conn = ds.getConnection();
            conn.setAutoCommit(true);
            return conn;
        } catch (SQLException ex) {
            Logger.getLogger(JDesbravadorConnectionManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Reached only after a SQLException, so callers must handle a null connection.
        return null;
    }
}
