/*
 * Maps alarm clocks to the alarm_clock table and reads them joined with their room, so each loaded
 * alarm carries its room id and room number. readById is routed through readByCriteriaFull, which
 * queries the join instead of the bare table, and the id filter is therefore written against the
 * ac alias. Filters cover room id, room number, date and time, and status.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.entity.enums.IEnumValue;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.database.JDatabase;
import com.obroro.apphost.database.criteria.AAlarmClockCriteria;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class JAlarmClockDAO extends ABaseDAO<JAlarmClock> {

	@Override
	protected ContentValues toDb(JAlarmClock entity) {
		ContentValues values = new ContentValues();
		values.put("datetime",
				new Timestamp(entity.getDateTime().getMillis()));
		values.put("status", entity.getStatus());
		// Only the room id is stored, so the room must be set and carry an id.
		values.put("room_fk", entity.getRoom().getId());
		values.put("attempts", Integer.valueOf(entity.getAttempts()));
		return values;
	}

	@Override
	protected JAlarmClock fromDb(ResultSet resultSet) throws SQLException {
		JAlarmClock entity = new JAlarmClock();
		// The stored timestamp becomes a DateTime through its millisecond value.
		entity.setDateTime(new DateTime(resultSet.getTimestamp("datetime")
				.getTime()));
		entity.setId(resultSet.getLong("id"));
		entity.setStatus(EAlarmStatus.valueOf(resultSet.getInt("status")));
		entity.setAttempts(resultSet.getInt("attempts"));
		JRoom room = new JRoom(Long.valueOf(resultSet.getLong("room_fk")));
		// The "number" column comes from the room table, so this mapping relies on a query that
		// joins room, as readByCriteriaFull does.
		room.setNumber(resultSet.getString("number"));
		entity.setRoom(room);
		return entity;
	}

	@Override
	protected String getTableName() {
		return "alarm_clock";
	}

	@Override
	protected String applyCriteria(Map<Long, Object> criteria) {
		String where = "";
		where += JCriteriaUtils.applyCriteriaEquals("room_fk",
				(Long) criteria.get(AAlarmClockCriteria.ROOM_FK_EQ));
		where += JCriteriaUtils.applyCriteriaEquals("datetime",
				(DateTime) criteria.get(AAlarmClockCriteria.DATE_TIME_EQ));
		String roomNumber = (String) criteria
				.get(AAlarmClockCriteria.ROOM_NUMBER_EQ);
		// A blank or null room number adds no condition. Single quotes are removed before the
		// value is put inside the quoted literal of the subquery; for example O'Hara becomes
		// OHara.
		if (!JStringUtils.isBlank(roomNumber)) {
			where += " and room_fk = (select id from room where number = '"
					+ roomNumber.replace("'", "") + "')";
		}
		where += JCriteriaUtils.applyCriteriaEquals("status",
				(IEnumValue) criteria.get(AAlarmClockCriteria.STATUS_EQ));
		return where;
	}

	@Override
	public JAlarmClock readById(Connection connection, Long id) {
		JCriteria criteria = JCriteria.of(ID_EQ, id);
		List<JAlarmClock> list = readByCriteriaFull(connection,
				criteria.build());
		return list.isEmpty() ? null : list.get(0);
	}

	public List<JAlarmClock> readByCriteriaFull(Connection connection,
			Map<Long, Object> criteria) {
		try {
			JDatabase db = new JDatabase(connection);
			// The left join keeps alarms whose room row is missing; their number is then null. No
			// ordering, limit or offset is applied.
			ResultSet query = db.query("alarm_clock ac left join room r on room_fk=r.id",
					new String[] {"ac.*","number"},
					super.validateAndApplyCriteria(criteria), null, null, null);

			List<JAlarmClock> list = new ArrayList<JAlarmClock>();
			while (query.next()) {
				list.add(fromDb(query));
			}
			db.closeResult(query);

			return list;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected String applyCriteriaIdEq(Long value) {
		// Qualified with the ac alias because alarm_clock and room in the join both have an id
		// column.
		return JCriteriaUtils.applyCriteriaEquals("ac.id", value);
	}

}
