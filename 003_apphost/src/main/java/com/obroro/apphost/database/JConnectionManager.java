/*
 * Builds one pooled MariaDB data source on localhost on first use, runs Flyway migrations against
 * it, then hands out pooled connections. setDBName must be called before the first getInstance,
 * since the name is read only once, when the constructor builds the URL.
 */
package com.obroro.apphost.database;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.flywaydb.core.Flyway;

public class JConnectionManager {

    private static JConnectionManager instance;
    private final BasicDataSource ds;
    private static String DB_NAME = "apphost";
    /**
     * After the instance exists this throws IllegalStateException, because the pool already points
     * at the old database.
     */
    static public void setDBName(String name) {
        if (instance == null)
            DB_NAME = name;
        else
            throw new IllegalStateException("Não pode alterar nome do banco depois de instanciado o ConnectionManager");
    }
    
    private JConnectionManager() {

        ds = new BasicDataSource();
        ds.setDriverClassName("org.mariadb.jdbc.Driver");
        ds.setUsername("apphost_user");
        ds.setPassword("<DB_PASSWORD>");
        ds.setUrl("jdbc:mariadb://localhost:3306/"+DB_NAME+"?createDatabaseIfNotExist="+true);

        ds.setInitialSize(1);
        ds.setMaxActive(5);

        // Migration runs inside the constructor, so the schema is current before any caller can
        // get a connection.
        Flyway flyway = Flyway.configure().dataSource(ds).load();
        flyway.migrate();
    }

    public static JConnectionManager getInstance() {

        if (instance == null) {
            instance = new JConnectionManager();
        }
        return instance;
    }

    public Connection getConnection() throws SQLException {

        Connection conn = ds.getConnection();
        return conn;
    }

}
