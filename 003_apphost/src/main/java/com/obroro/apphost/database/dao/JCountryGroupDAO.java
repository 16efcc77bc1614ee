/*
 * Maps named country groups with a cost to the country_group table and reads them with their
 * member countries through the country_group_member link table. readAllWithCountries folds the
 * flat joined rows back into group objects holding lists of countries, while
 * getGroupAndCountryByCountryCode goes the other way, from one country code to its group.
 * updateCostById changes only the cost column.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JCountry;
import com.obroro.apphost.commons.entity.JCountryGroup;
import com.obroro.apphost.database.JDatabase;
import com.obroro.apphost.database.utils.ContentValues;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JCountryGroupDAO extends ABaseDAO<JCountryGroup> {

    /**
     * Abbreviation used instead of the code when looking up the country whose code is CODE_USA.
     */
    private static final String USA_ABBREVIATION = "US";

    /**
     * Country code that switches the lookup to the abbreviation.
     */
    private static final String CODE_USA = "1";

    @Override
    protected ContentValues toDb(JCountryGroup entity) {
        ContentValues values = new ContentValues();
        values.put("name", entity.getName().trim());
        values.put("cost", entity.getCost());
        return values;
    }

    @Override
    protected JCountryGroup fromDb(ResultSet resultSet) throws SQLException {
        JCountryGroup entity = new JCountryGroup();

        entity.setId(resultSet.getLong("id"));
        entity.setName(resultSet.getString("name"));
        entity.setCost(resultSet.getBigDecimal("cost"));

        return entity;
    }

    @Override
    protected String getTableName() {
        return "country_group";
    }

    @Override
    protected String orderBy() {
        return "name";
    }

    public List<JCountryGroup> readAllWithCountries(Connection connection) {
        JDatabase db = new JDatabase(connection);

        // Left joins keep groups that have no members.
        String table = "country_group cg "
                + "LEFT JOIN country_group_member cgm ON cg.id = cgm.group_id "
                + "LEFT JOIN country c ON c.id = cgm.country_id";

        String[] columns = {"cg.id AS groupId", "cg.name AS groupName",
                "cg.cost", "c.name AS countryName", "c.abbreviation", "c.code"};

        // Groups come out in name order, and each group's countries in name order too.
        String orderBy = "cg.name, c.name";
        try (ResultSet rs = db
                .query(table, columns, null, orderBy, null, null)) {
            // Rows are folded into one group per key, keeping the ORDER BY order of the groups.
            Map<String, JCountryGroup> map = new LinkedHashMap<String, JCountryGroup>();
            while (rs.next()) {
                // Groups are told apart by name, so two groups with the same name are merged into
                // one.
                String na = rs.getString("groupName");
                JCountryGroup entity = map.get(na);
                if (entity == null) {
                    entity = new JCountryGroup();
                    entity.setId(rs.getLong("groupId"));
                    entity.setName(rs.getString("groupName"));
                    entity.setCost(rs.getBigDecimal("cost"));
                    map.put(na, entity);
                }
                // A JCountry is added for every row, so a group without members still gets one
                // country whose fields are all null from the left join. Country ids are not read.
                JCountry country = new JCountry();
                country.setName(rs.getString("countryName"));
                country.setAbbreviation(rs.getString("abbreviation"));
                country.setCode(rs.getString("code"));
                entity.getCountries().add(country);
            }
            db.closeResult(rs);
            // The map values keep the order in which each group name first appeared.
            return new ArrayList<JCountryGroup>(map.values());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public int updateCostById(Connection connection, BigDecimal cost, Long id) {
        try {
            JDatabase db = new JDatabase(connection);
            ContentValues values = new ContentValues();
            values.put("cost", cost);
            // Only the cost column is written; the other columns of the row keep their values.
            return db.update(getTableName(), values, "id=" + id, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JCountryGroup getGroupAndCountryByCountryCode(Connection connection,
                                                         String countryCode) {

        // For code "1" the lookup goes by abbreviation US instead of by code, and no parameter is
        // bound.
        boolean isUS = CODE_USA.equals(countryCode);

        String table = "country_group_member cgm "
                + "LEFT JOIN country c on c.id = cgm.country_id "
                + "LEFT JOIN country_group cg ON cg.id  = cgm.group_id";

        String columns = "c.name AS countryName, c.code, "
                + "cg.name AS groupName, cg.cost";

        // The abbreviation is a constant, while any other code is bound as the single parameter.
        String where = isUS ? "c.abbreviation = '" + USA_ABBREVIATION + "'"
                : "c.code = ?";
        String orderBy = "cg.name, c.name";

        String sql = "SELECT " + columns + " FROM " + table + " WHERE "
                + where + " ORDER BY " + orderBy;

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            if (!isUS) {
                ps.setString(1, countryCode);
            }
            ResultSet rs = ps.executeQuery();
            // Only the first row is used, the membership whose group name sorts first. Ids are not
            // set on the group or the country, and null is returned when the country belongs to no
            // group.
            if (rs.next()) {
                JCountryGroup entity = new JCountryGroup();
                entity.setName(rs.getString("groupName"));
                entity.setCost(rs.getBigDecimal("cost"));
                JCountry country = new JCountry();
                country.setName(rs.getString("countryName"));
                country.setCode(rs.getString("code"));
                entity.getCountries().add(country);
                return entity;
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
