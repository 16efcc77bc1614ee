/*
 * Maps rooms to the room table and finds them by id list, extension number or room number. Rooms
 * are listed in numeric order of their number text. The occupied filter looks for any lodging row
 * that points at the room. The read helpers build their WHERE text directly and return the first
 * match or null.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.database.JDatabase;
import com.obroro.apphost.database.criteria.ARoomCriteria;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class JRoomDAO extends ABaseDAO<JRoom> {

    @Override
    protected ContentValues toDb(JRoom e) {
        // The number is trimmed before storing, so " 101 " is saved as 101 and later exact-number
        // lookups match it; a null number throws NullPointerException.
        ContentValues values = new ContentValues();
        values.put("number", e.getNumber().trim());
        values.put("housekeeper_status", e.getHouseKeeperStatus());
        values.put("note", e.getNote());
        values.put("floor", e.getFloor());
        values.put("operation", e.getOperation());
        values.put("double_bed", e.getDoubleBed());
        values.put("single_bed", e.getSingleBed());
        values.put("additional_bed", e.getAdditionalBed());
        return values;
    }

    @Override
    protected JRoom fromDb(ResultSet rs) throws SQLException {
        JRoom room = new JRoom();
        room.setId(rs.getLong("id"));
        room.setNumber(rs.getString("number"));
        room.setHouseKeeperStatus(rs.getString("housekeeper_status"));
        room.setNote(rs.getString("note"));
        room.setFloor(rs.getString("floor"));
        room.setOperation(rs.getString("operation"));
        room.setDoubleBed(rs.getString("double_bed"));
        room.setSingleBed(rs.getString("single_bed"));
        room.setAdditionalBed(rs.getString("additional_bed"));
        return room;
    }

    @Override
    protected String getTableName() {
        return "room";
    }

    @Override
    protected String orderBy() {
        // Converts the number text to an integer for sorting, so room 9 comes before room 10,
        // where plain text ordering would put it after.
        return "CONVERT((number), INTEGER)";
    }

    public void deleteByIdIn(Connection conn, Long[] id) {
        JDatabase db = new JDatabase(conn);
        // The TRUE prefix gives the IN fragment from applyCriteriaIn a leading condition to join
        // onto.
        db.delete(getTableName(), "TRUE " + JCriteriaUtils.applyCriteriaIn("id", id));
    }

    @Override
    protected String applyCriteria(Map<Long, Object> criteria) {
        String sql = JCriteriaUtils.applyCriteriaEquals("number", criteria.get(ARoomCriteria.NUMBER_EQ));

        Boolean isOccupied = (Boolean) criteria.get(ARoomCriteria.IS_OCCUPIED);
        // Only true adds the filter; false and null both leave occupancy unfiltered rather than
        // selecting empty rooms.
        if (isOccupied != null && isOccupied) {
            sql += " AND id in (select room_fk from lodging ) ";
        }

        sql += JCriteriaUtils.applyCriteriaContains("number", (String) criteria.get(ARoomCriteria.NUMBER_ILIKE));
        return sql;
    }

    public JRoom readByExtension(Connection conn, String extensionNumber) {
        // Joins extension to room and selects only r.*, so fromDb sees room columns. Single quotes
        // are removed from the extension number, and a null value throws NullPointerException.
        JDatabase db = new JDatabase(conn);
        String where = "e.number='" + extensionNumber.replace("'", "") + "'";
        try (ResultSet rs = db.query("extension e  join room r on r.id=e.room_fk", new String[]{"r.*"}, where, null,
                null, null)) {
            if (rs.next()) {
                return fromDb(rs);
            }
            return null;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public JRoom readByNumber(Connection conn, String roomNumber) {
        // Follows the same lookup pattern as readByExtension but matches room.number directly, and
        // an SQLException is rethrown unchecked.
        JDatabase db = new JDatabase(conn);
        String where = "number='" + roomNumber.replace("'", "") + "'";
        try (ResultSet rs = db.query("room r", null, where, null, null, null)) {
            if (rs.next()) {
                return fromDb(rs);
            }
            return null;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
