/*
 * Buffers web socket events in web_socket_message, keyed by session id and a long timestamp, and
 * removes them once handled or by event name. toDb stores the payload as JSON text, and fromDb
 * restores the event name through EEvent.fromName. Criteria select a session's events after a
 * timestamp or the events of other sessions.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.enums.EEvent;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.JDatabase;
import com.obroro.apphost.database.criteria.AWebSocketMessageCriteria;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class JWebSocketEventDAO extends ABaseDAO<JWebSocketEvent> {

    @Override
    protected ContentValues toDb(JWebSocketEvent e) {
        ContentValues values = new ContentValues();
        values.put("timestamp", e.getTimestamp());
        values.put("session_id", e.getSessionId());
        values.put("message", e.getPayloadAsJson());
        values.put("name", e.getName());
        return values;
    }

    @Override
    protected JWebSocketEvent fromDb(ResultSet rs) throws SQLException {
        JWebSocketEvent msg = new JWebSocketEvent();
        msg.setSessionId(rs.getString("session_id"));
        msg.setPayloadAsJson(rs.getString("message"));
        msg.setTimestamp(rs.getLong("timestamp"));
        msg.setName(EEvent.fromName(rs.getString("name")));
        msg.setId(rs.getLong("id"));

        return msg;
    }

    public void removeBuffer(Connection conn, long timestamp, String sessionId) {
        // Deletes only rows whose timestamp equals the given value exactly and whose session id
        // matches after its single quotes are stripped.
        JDatabase db = new JDatabase(conn);
        String where = "timestamp=" + timestamp + " and "
                + "session_id='" + sessionId.replace("'", "") + "'";
        db.delete(getTableName(), where);
    }

    public void removeBufferByTypeEvent(Connection conn, List<String> where) {
        // The list holds event names, and deleteMsgBuffer turns them into the IN clause that
        // selects rows to delete.
        JDatabase db = new JDatabase(conn);
        db.delete(getTableName(), deleteMsgBuffer(where));
    }

    @Override
    protected String getTableName() {
        return "web_socket_message";
    }

    @Override
    protected String applyCriteria(Map<Long, Object> criteria) {
        String sql = JCriteriaUtils.applyCriteriaEquals("session_id",
                criteria.get(AWebSocketMessageCriteria.SESSION_ID_EQ));
        sql += JCriteriaUtils.applyCriteriaGT("timestamp", (Long) criteria.get(AWebSocketMessageCriteria.TIMESTAMP_GT));
        sql += JCriteriaUtils.applyCriteriaNotEquals("session_id",
                criteria.get(AWebSocketMessageCriteria.SESSION_ID_NE));
        return sql;
    }

    public static String deleteMsgBuffer(List<String> eventsType) {

        // Builds an IN list of quoted names, so A and B give name in('A','B'). Single quotes
        // inside names are removed, and an empty list throws IndexOutOfBoundsException at get(0).
        String where = "name in('" + eventsType.get(0).replace("'", "") + "'";
        for (int i = 1; i < eventsType.size(); i++) {
            where += ",'" + eventsType.get(i).replace("'", "") + "'";
        }
        where += ")";

        return where;
    }

}
