package com.obroro.apphost.database.utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.DateTime;

public class JResultSetUtils {

    /**
     * Return the DateTime value of a Timestamp field from a JDBC ResultSet row
     */
    public static DateTime getDateTime(ResultSet rs, String columnName) throws SQLException {
        // The column must hold a non-null timestamp, which is converted through epoch
        // milliseconds.
        Timestamp date = rs.getTimestamp(columnName);
        return new DateTime(date.getTime());
    }

}
