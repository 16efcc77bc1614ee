/*
 * Maps phone extensions to the extension table and links them to rooms through the room_fk column,
 * which toDb never writes, so room links change only through addRoom and removeExtensions. upsert
 * finds extensions by number rather than by id. Reads sort numerically by number and can filter by
 * room, room number, number, a set of numbers, a contained fragment, or the absence of a room.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.database.JDatabase;
import com.obroro.apphost.database.criteria.AExtensionCriteria;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JExtensionDAO extends ABaseDAO<JExtension> {

    @Override
    protected ContentValues toDb(JExtension entity) {
        ContentValues values = new ContentValues();
        values.put("number", entity.getExtensionNumber());
        values.put("element_id", entity.getElementId());
        values.put("password", entity.getPassword());
        values.put("email", entity.getEmail());
        values.put("display_name", entity.getName());
        // The flag is boxed so it goes in as a Boolean value.
        values.put("request_voicemail_password", Boolean.valueOf(entity.isRequestVoiceMailPassword()));
        return values;
    }

    @Override
    protected JExtension fromDb(ResultSet resultSet) throws SQLException {
        JExtension entity = new JExtension();
        entity.setId(resultSet.getLong("id"));
        entity.setExtensionNumber(resultSet.getString("number"));
        entity.setElementId(resultSet.getInt("element_id"));
        entity.setEmail(resultSet.getString("email"));
        entity.setName(resultSet.getString("display_name"));
        entity.setPassword(resultSet.getString("password"));
        entity.setRequestVoiceMailPassword(resultSet.getBoolean("request_voicemail_password"));
        return entity;
    }

    public void addRoom(Connection connection, JRoom room, JExtension extension) {
        // Starts from the full mapping, so besides linking the room this call also rewrites every
        // other column of the extension row from the entity.
        ContentValues values = toDb(extension);
        values.put("room_fk", room.getId());
        new JDatabase(connection).update(getTableName(), values,
                "id=" + extension.getId(), null);
    }

    @Override
    protected String getTableName() {
        return "extension";
    }

    public void upsert(Connection connection, JExtension entity) {
        // Every row with that number is collected, so all duplicates by number are updated below.
        List<Long> ids = new ArrayList<Long>();
        try (PreparedStatement ps = connection.prepareStatement("SELECT id FROM "
                + getTableName() + " WHERE number = ?")) {
            ps.setString(1, entity.getExtensionNumber());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getLong("id"));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        int rowsUpdated = 0;
        JDatabase db = new JDatabase(connection);
        for (Long id : ids) {
            rowsUpdated += db.update(getTableName(), toDb(entity),
                    "id=" + id, null);
        }
        // Inserts only when no row was updated, and create then inserts only if the entity has no
        // id yet; for example, a new number "205" with a null id finds no row, updates nothing and
        // is inserted.
        if (rowsUpdated <= 0) {
            create(connection, entity);
        }
    }

    @Override
    protected String orderBy() {
        // Sorts numbers as integers, so "9" comes before "10", which text order would reverse.
        return "CONVERT((number), INTEGER)";
    }

    @Override
    protected String applyCriteria(Map<Long, Object> criteria) {
        String where = "";
        where += JCriteriaUtils.applyCriteriaEquals("room_fk",
                criteria.get(AExtensionCriteria.ROOM_FK_EQ));

        String roomNumber = (String) criteria
                .get(AExtensionCriteria.ROOM_NUMBER_EQ);

        // A blank or null room number adds no condition; single quotes are stripped before the
        // value goes inside the quoted literal.
        if (!JStringUtils.isBlank(roomNumber)) {
            where += " and room_fk=(select id from room where number = '"
                    + roomNumber.replace("'", "") + "')";
        }

        where += JCriteriaUtils.applyCriteriaEquals("number",
                criteria.get(AExtensionCriteria.EXTENSION_NUMBER_EQ));
        where += JCriteriaUtils.applyCriteriaIn("number",
                (String[]) criteria.get(AExtensionCriteria.EXTENSION_NUMBER_IN));
        where += JCriteriaUtils.applyCriteriaContains("number",
                (String) criteria.get(AExtensionCriteria.EXTENSION_NUMBER_CONTAINS));

        Boolean freeExtension = (Boolean) criteria.get(AExtensionCriteria.FREE_EXTENSION);
        // Only a true value limits the result to extensions without a room; false or null adds
        // nothing.
        if (freeExtension != null && freeExtension) {
            where += JCriteriaUtils.applyCriteriaIsNull("room_fk");
        }

        return where;
    }

    /**
     * Clears the room link of every extension in the given room without touching their other
     * columns.
     */
    public void removeExtensions(Connection connection, long roomId) {
        ContentValues values = new ContentValues();
        values.put("room_fk", (Long) null);
        new JDatabase(connection).update(getTableName(), values,
                "room_fk=" + roomId, null);
    }

}
