/*
 * Maps call records to the cdr table using only the base class machinery; with no applyCriteria or
 * orderBy override, reads can filter only by id and come back in database order.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.apphost.database.utils.ContentValues;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.DateTime;

public class JCDRDAO extends ABaseDAO<JCDR>{
	
	@Override
	protected ContentValues toDb(JCDR entity) {
		ContentValues values = new ContentValues();
		
		values.put("linked_id",entity.getLinkedId());
		// The call time is stored as a Timestamp built from its millisecond value.
		values.put("_date",new Timestamp(entity.getDateTime().getMillis()));
		values.put("_source",entity.getSource());
		values.put("destination",entity.getDestination());
		values.put("_type",entity.getTicketType());
		values.put("_status",entity.getStatus());
		values.put("duration",Integer.valueOf(entity.getDuration()));
		values.put("trunk",entity.getTrunk());
		values.put("account_code",entity.getAccount_code());
		values.put("info",entity.getInfo());
		values.put("recording_file",entity.getRecording_file());
		
		return values;
	}
	
	@Override
	protected JCDR fromDb(ResultSet resultSet) throws SQLException {
		JCDR entity = new JCDR();
		
		entity.setDateTime(new DateTime(resultSet.getTimestamp("_date")));
		entity.setDestination(resultSet.getString("destination"));
		entity.setDuration(resultSet.getInt("duration"));
		entity.setLinkedId(resultSet.getString("linked_id"));
		entity.setSource(resultSet.getString("_source"));
		entity.setId(resultSet.getLong("id"));
		entity.setTicketType(ETicketType.valueOf(resultSet.getInt("_type")));
		
		return entity;
	}
	
	@Override
	protected String getTableName() {
		return "cdr";
	}	
}
