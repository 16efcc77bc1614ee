/*
 * Maps status entries, each a code with a description and language plus an optional file name, to
 * the asterisk_status table, lets them be filtered by code and language, and lists them by
 * ascending code.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JAsteriskStatus;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.IEnumValue;
import com.obroro.apphost.database.criteria.AAsteriskStatusCriteria;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class JAsteriskStatusDAO extends ABaseDAO<JAsteriskStatus>{

	@Override
	protected ContentValues toDb(JAsteriskStatus entity) {
		ContentValues values = new ContentValues();
		// A null file name leaves the column out of the written values instead of writing null.
		if (entity.getFileName() != null) {
			values.put("file_name", entity.getFileName());
		}
		values.put("status_code", entity.getCode());
		values.put("status_description", entity.getDescription());
		values.put("language", entity.getLanguage());
		return values;
	}

	@Override
	protected JAsteriskStatus fromDb(ResultSet resultSet) throws SQLException {
		JAsteriskStatus entity = new JAsteriskStatus();
		entity.setId(resultSet.getLong("id"));
		entity.setFileName(resultSet.getString("file_name"));
		entity.setCode(resultSet.getInt("status_code"));
		entity.setDescription(resultSet.getString("status_description"));
		// The language is stored as an int and turned back into an ELanguage through its valueOf.
		entity.setLanguage(ELanguage.valueOf(resultSet.getInt("language")));
		return entity;
	}

	@Override
	protected String getTableName() {
		return "asterisk_status";
	}

	@Override
	protected String applyCriteria(Map<Long, Object> criteria) {
		String where = "";
		where += JCriteriaUtils.applyCriteriaEquals("status_code", criteria.get(AAsteriskStatusCriteria.STATUS_CODE_EQ));
		where += JCriteriaUtils.applyCriteriaEquals("language", (IEnumValue) criteria.get(AAsteriskStatusCriteria.LANGUAGE_EQ));
		return where;
	}
	
	@Override
	protected String orderBy() {
		// Sorts every list read through the base class by code, lowest first.
		return "status_code asc";
	}
	
}
