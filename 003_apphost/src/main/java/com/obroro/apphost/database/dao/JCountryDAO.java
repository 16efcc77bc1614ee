/*
 * Maps countries with name, abbreviation and code to the country table, sorted by name, and finds
 * which stored code is a prefix of a given string.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JCountry;
import com.obroro.apphost.database.utils.ContentValues;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JCountryDAO extends ABaseDAO<JCountry> {

    @Override
    protected ContentValues toDb(JCountry entity) {
        ContentValues values = new ContentValues();
        // Each of the three fields is trimmed before storage, so none of them may be null.
        values.put("name", entity.getName().trim());
        values.put("abbreviation", entity.getAbbreviation().trim());
        values.put("code", entity.getCode().trim());
        return values;
    }

    @Override
    protected JCountry fromDb(ResultSet resultSet) throws SQLException {
        JCountry entity = new JCountry();

        entity.setId(resultSet.getLong("id"));
        entity.setName(resultSet.getString("name"));
        entity.setAbbreviation(resultSet.getString("abbreviation"));
        entity.setCode(resultSet.getString("code"));

        return entity;
    }

    @Override
    protected String getTableName() {
        return "country";
    }

    @Override
    protected String orderBy() {
        return "name";
    }

    public String getCodeByCutOut(Connection connection, String cutOut) {
        // A stored code matches when it equals the first one, two or three characters of cutOut;
        // for "4420" those are "4", "44" and "442".
        String sql = "SELECT name, code FROM " + getTableName()
                + " WHERE code=SUBSTR(?, 1, 1) "
                + "OR code=SUBSTR(?, 1, 2) "
                + "OR code=SUBSTR(?, 1, 3)";

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, cutOut);
            ps.setString(2, cutOut);
            ps.setString(3, cutOut);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is used; with no ORDER BY, which match that is when
                // several prefixes hit is up to the database. No match yields null.
                if (rs.next()) {
                    return rs.getString("code");
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any failure, SQL errors included, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
