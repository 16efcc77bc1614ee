/*
 * Each reader takes a column label and passes on the driver's SQLException.
 */
package com.obroro.apphost.pms.cmnet.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Null-safe column readers for the PMS databases.
 */
public class JResultSetUtils {

    public static String getString(ResultSet rs, String column) throws SQLException {
        return rs.getString(column);
    }

    public static Date getDate(ResultSet rs, String column) throws SQLException {
        Timestamp ts = rs.getTimestamp(column);
        // Copies the milliseconds into a plain Date, so callers never hold a Timestamp.
        return ts != null ? new Date(ts.getTime()) : null;
    }

    public static Integer getInteger(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        // getInt gives 0 for NULL, so wasNull, checked right after, tells NULL from a real 0.
        return rs.wasNull() ? null : value;
    }
}
