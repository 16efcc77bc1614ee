/*
 * Builds the WHERE text for the native queries in JCustomRepository by appending one SQL condition
 * per supplied filter. It uses column names and literal values in place of bind parameters. Dates
 * go through a shared formatter, enums are written by name, and free text is escaped before
 * quoting.
 */
package com.obroro.apphost.log.api.repositories;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.util.JStringUtils;

import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

public class JIntegrationLogWhere {

    /**
     * SimpleDateFormat is not thread-safe, which is why byWhere, its only user, is synchronized;
     * it formats in the JVM default time zone.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

    public static synchronized String byWhere(final DateTime dateStart, final DateTime dateFinish,
                                 final DateTime first_dateStart, final DateTime first_dateFinish,
                                 final String room, final EIntegrationLog type,
                                 final ELevel level, String message) {

        // The always-true start lets every filter append with a leading AND. With no filters the
        // result is just this prefix, which matches all rows.
        String whereStr = "Where 1=1 ";

        if (dateStart != null) {
            whereStr += " AND date_event >= '" + sdf.format(dateStart.toDate()) + "' ";
        }
        if (dateFinish != null) {
            whereStr += " AND date_event <= '" + sdf.format(dateFinish.toDate()) + "' ";
        }

        if (first_dateStart != null) {
            whereStr += " AND first_date_event >= '" + sdf.format(first_dateStart.toDate()) + "' ";
        }
        if (first_dateFinish != null) {
            whereStr += " AND first_date_event <= '" + sdf.format(first_dateFinish.toDate()) + "' ";
        }

        // Backslashes and single quotes are escaped so the value stays inside the SQL literal
        if (!JStringUtils.isBlank(room)) {
            whereStr += " AND room = '" + escapeLiteral(room) + "' ";
        }
        if (type != null) {
            // The enum name is written as stored, so the column must hold names and not ordinals.
            whereStr += " AND type_event = '" + type.name() + "' ";
        }
        if (level != null) {
            whereStr += " AND level_event = '" + level.name() + "' ";
        }
        if (!JStringUtils.isBlank(message)) {
            whereStr += " AND message like '%" + escapeLiteral(message) + "%' ";
        }

        return whereStr;
    }

    /**
     * Doubles each backslash and each single quote, so it's a\b becomes it''s a\\b.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
