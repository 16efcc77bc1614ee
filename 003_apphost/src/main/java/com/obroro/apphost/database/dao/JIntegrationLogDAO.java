/*
 * Persists integration events in integration_event and reads them back newest first. Event type
 * and level are stored by enum constant name and restored with valueOf, so renaming a constant
 * makes older rows fail in fromDb with IllegalArgumentException. applyCriteria builds filters from
 * date bounds, room, type, level and message text. deleteByDateEventLT prunes old events by date.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JIntegrationLogServer;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.database.JDatabase;
import com.obroro.apphost.database.criteria.AIntegrationLogCriteria;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import org.joda.time.DateTime;

public class JIntegrationLogDAO extends ABaseDAO<JIntegrationLogServer> {

    @Override
    protected ContentValues toDb(JIntegrationLogServer e) {

        ContentValues values = new ContentValues();
        values.put("date_event", new Timestamp(e.getDateEvent().getMillis()));
        values.put("type_event", e.getTypeEvent().name());
        values.put("message", e.getMessage());
        values.put("level_event", e.getLevelEvent().name());
        values.put("room", e.getRoom());
        values.put("sent_message", e.isSentMessage());
        return values;
    }

    @Override
    protected JIntegrationLogServer fromDb(ResultSet rs) throws SQLException {
        JIntegrationLogServer logIntegration = new JIntegrationLogServer();
        logIntegration.setId(rs.getLong("id"));
        logIntegration.setDateEvent(new DateTime(rs.getTimestamp("date_event").getTime()));
        logIntegration.setTypeEvent(EIntegrationLog.valueOf(rs.getString("type_event")));
        logIntegration.setMessage(rs.getString("message"));
        logIntegration.setLevelEvent(ELevel.valueOf(rs.getString("level_event")));
        logIntegration.setRoom(rs.getString("room"));
        logIntegration.setSentMessage(rs.getBoolean("sent_message"));

        return logIntegration;
    }

    @Override
    protected String getTableName() {
        return "integration_event";
    }

    @Override
    protected String orderBy() {
        return "date_event desc";
    }

    @Override
    protected String applyCriteria(Map<Long, Object> criteria) {
        String sql = "";
        sql += JCriteriaUtils.applyCriteriaGE("date_event", (DateTime) criteria.get(AIntegrationLogCriteria.DATE_TIME_GE));
        sql += JCriteriaUtils.applyCriteriaLE("date_event", (DateTime) criteria.get(AIntegrationLogCriteria.DATE_TIME_LE));
        sql += JCriteriaUtils.applyCriteriaEquals("room", criteria.get(AIntegrationLogCriteria.ROOM_EQ));
        sql += JCriteriaUtils.applyCriteriaEquals("type_event", criteria.get(AIntegrationLogCriteria.TYPE_EQ));
        sql += JCriteriaUtils.applyCriteriaEquals("level_event", criteria.get(AIntegrationLogCriteria.LEVEL_EQ));
        sql += JCriteriaUtils.applyCriteriaContains("message", (String) criteria.get(AIntegrationLogCriteria.MESSAGE_ILIKE));

        return sql;
    }

    public void deleteByDateEventLT(Connection conn, DateTime dateTime) {
        // TRUE gives the appended date_event fragment a leading condition to join onto, so only
        // rows matched by that LE fragment are deleted.
        JDatabase db = new JDatabase(conn);
        db.delete(getTableName(), "TRUE" + JCriteriaUtils.applyCriteriaLE("date_event", dateTime));
    }
}
