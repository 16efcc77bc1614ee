/*
 * Looks up alarm clocks by room, or by room plus date-time, by building JCriteria filters. Every
 * lookup goes through the overridden one-argument readByCriteria, which calls the DAO's
 * readByCriteriaFull instead of the base read.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.criteria.AAlarmClockCriteria;
import com.obroro.apphost.database.dao.JAlarmClockDAO;

import java.sql.Connection;
import java.util.List;

import org.joda.time.DateTime;

public class JAlarmClockService extends ABaseService<JAlarmClock> {

  public JAlarmClockService() {
    super(new JAlarmClockDAO());
  }

  public boolean existsAlarm(String room) {
    return !readAllAlarms(room).isEmpty();
  }

  public boolean existsAlarm(String room, DateTime dateTime) {
    return readAlarm(room, dateTime) != null;
  }

  public JAlarmClock readAlarm(String room, DateTime dateTime) {
    var criteria = JCriteria.of(AAlarmClockCriteria.ROOM_NUMBER_EQ, room)
        .put(AAlarmClockCriteria.DATE_TIME_EQ, dateTime);
    var alarms = readByCriteria(criteria);
    // When several alarms share room and date-time, only the first row returned is used. The
    // result is null when none match.
    return alarms.isEmpty() ? null : alarms.get(0);
  }

  public List<JAlarmClock> readAllAlarms(String room) {
    var criteria = JCriteria.of(AAlarmClockCriteria.ROOM_NUMBER_EQ, room);
    return readByCriteria(criteria);
  }

  /**
   * Catches any Exception, not just SQLException, and wraps it. The cast needs the dao passed in
   * the constructor to be a JAlarmClockDAO.
   */
  @Override
  public List<JAlarmClock> readByCriteria(JCriteria criteria) {
    try (Connection connection = JConnectionManager.getInstance().getConnection();) {
      return ((JAlarmClockDAO) dao).readByCriteriaFull(connection, criteria.build());
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
}
