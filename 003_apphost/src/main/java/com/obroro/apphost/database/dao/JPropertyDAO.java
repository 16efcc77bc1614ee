/*
 * Stores named settings in the property table as name and value text, with the name kept as an
 * EPropertyName constant name. fromDb rebuilds a JProperty through JProperty.of and then sets the
 * id, and an unknown stored name throws IllegalArgumentException from valueOf. Criteria filter by
 * exact name or by name prefix.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.database.criteria.APropertyCriteria;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class JPropertyDAO extends ABaseDAO<JProperty> {

    @Override
    protected ContentValues toDb(JProperty e) {
        ContentValues values = new ContentValues();
        values.put("name", e.getName().name());
        values.put("value", e.getValue());
        return values;
    }

    @Override
    protected JProperty fromDb(ResultSet rs) throws SQLException {
        EPropertyName name = EPropertyName.valueOf(rs.getString("name"));
        String value = rs.getString("value");
        JProperty setting = JProperty.of(name, value);
        setting.setId(rs.getLong("id"));
        return setting;
    }

    @Override
    protected String getTableName() {
        return "property";
    }

    @Override
    protected String applyCriteria(Map<Long, Object> criteria) {
        String sql = "";
        // NAME_EQ must hold an Enum and NAME_STARTS_WITH a String, or these casts throw
        // ClassCastException.
        sql += JCriteriaUtils.applyCriteriaEquals("name", (Enum<?>) criteria.get(APropertyCriteria.NAME_EQ));
        sql += JCriteriaUtils.applyCriteriaStartsWith("name", (String) criteria.get(APropertyCriteria.NAME_STARTS_WITH));
        return sql;
    }
}
