/*
 * Maps guest stays to and from the lodging table and adds lookups and deletes keyed by room number
 * and reservation number. toDb and fromDb are inverse column mappings for the ABaseDAO hooks. A
 * stay stores only room_fk, so applyCriteria and the extra methods reach room.number through a
 * subquery on the room table. Methods that take a Connection use it as given and never close it.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JGuestDetail;
import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.database.JDatabase;
import com.obroro.apphost.database.criteria.AHostingCriteria;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;
import com.obroro.apphost.database.utils.JResultSetUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

public class JHostingDAO extends ABaseDAO<JHosting> {

    @Override
    protected ContentValues toDb(JHosting e) {
        ContentValues values = new ContentValues();
        values.put("room_fk", e.getRoom().getId());
        values.put("guest_name", e.getGuestName());
        values.put("guest_last_name", e.getGuestLastName());
        values.put("checkin_date", new Timestamp(e.getCheckinDate().getMillis()));
        values.put("checkout_date", new Timestamp(e.getCheckoutDate().getMillis()));
        values.put("shared", e.isShared());
        values.put("email", e.getEmail());
        values.put("language", e.getLanguage());
        values.put("adults_number", e.getGuestNumber().getAdults());
        values.put("children_number", e.getGuestNumber().getChildren());
        values.put("gender", e.getGender());
        values.put("reservation_number", e.getReservationNumber());
        return values;
    }

    @Override
    protected JHosting fromDb(ResultSet rs) throws SQLException {
        JHosting e = new JHosting();
        e.setId(rs.getLong("id"));
        e.setRoom(new JRoom(rs.getLong("room_fk")));
        e.setGuestName(rs.getString("guest_name"));
        e.setGuestLastName(rs.getString("guest_last_name"));
        e.setCheckinDate(JResultSetUtils.getDateTime(rs, "checkin_date"));
        e.setCheckoutDate(JResultSetUtils.getDateTime(rs, "checkout_date"));
        e.setShared(rs.getBoolean("shared"));
        e.setEmail(rs.getString("email"));
        e.setLanguage(ELanguage.valueOf(rs.getInt("language")));
        e.setGender(rs.getString("gender"));
        JGuestDetail number = new JGuestDetail(rs.getInt("adults_number"), rs.getInt("children_number"));
        e.setGuestNumber(number);
        e.setReservationNumber(rs.getString("reservation_number"));
        return e;
    }

    @Override
    protected String getTableName() {
        return "lodging";
    }

    public void deleteByRoomNumber(Connection conn, String number) throws SQLException {
        // If no room has that number, the subquery yields no id, the comparison matches nothing
        // and no row is deleted.
        String sql = "DELETE FROM lodging WHERE room_fk = (SELECT id FROM room WHERE number=?)";
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setString(1, number);
        ps.execute();
        ps.close();
    }

    @Override
    protected String applyCriteria(Map<Long, Object> criteria) {
        String sql = JCriteriaUtils.applyCriteriaEquals("room_fk", criteria.get(AHostingCriteria.ROOM_FK_EQ));
        String number = (String) criteria.get(AHostingCriteria.ROOM_NUMBER_EQ);
        if (!JStringUtils.isBlank(number)) {
            sql += " AND room_fk=(SELECT id FROM room WHERE number='" + number.replace("'", "") + "')";
        }

        return sql;
    }

    public JHosting readByReservationNumber(Connection conn, String roomNumber, String reservationNumber) {
        // Both values go into the WHERE text after their single quotes are removed, and a null
        // argument throws NullPointerException. Only the first matching row is returned, null when
        // none matches, and an SQLException is rethrown unchecked.
        JDatabase db = new JDatabase(conn);
        String where = "reservation_number='" + reservationNumber.replace("'", "") + "'";
        where += " AND room_fk=(SELECT id FROM room WHERE number='" + roomNumber.replace("'", "") + "')";

        try (ResultSet rs = db.query("lodging l", null, where, null, null, null)) {
            if (rs.next()) {
                return fromDb(rs);
            }
            return null;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void deleteByReservationNumber(Connection conn, String roomNumber, String reservationNumber)
            throws SQLException {
        // Unlike readByReservationNumber, both values are bound as parameters, so quotes are kept
        // exactly as given.
        String sql = "DELETE FROM lodging WHERE room_fk = (SELECT id FROM room WHERE number=?) AND reservation_number=?";
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setString(1, roomNumber);
        ps.setString(2, reservationNumber);
        ps.execute();
        ps.close();
    }
}
