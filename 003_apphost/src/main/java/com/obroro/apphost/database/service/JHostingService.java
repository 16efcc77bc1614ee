/*
 * Hosting service that reads and deletes hostings by room number, room key or reservation number.
 * The room lookups build JCriteria for the base readByCriteria. The deletions and the reservation
 * lookup call JHostingDAO methods directly, each on a new connection.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.criteria.AHostingCriteria;
import com.obroro.apphost.database.dao.JHostingDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class JHostingService extends ABaseService<JHosting> {

  public JHostingService() {
    super(new JHostingDAO());
  }

  public void deleteByRoomNumber(final String number) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      ((JHostingDAO) dao).deleteByRoomNumber(conn, number);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  public void deleteByReservationNumber(final String roomNumber, final String reservationNumber) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      ((JHostingDAO) dao).deleteByReservationNumber(conn, roomNumber, reservationNumber);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Loads the whole list for the room only to test whether it is empty.
   */
  public boolean existsHostingForRoom(String roomNumber) {
    return !readHostingByRoom(roomNumber).isEmpty();
  }

  public List<JHosting> readHostingByRoom(String roomNumber) {
    JCriteria criteria = JCriteria.of(AHostingCriteria.ROOM_NUMBER_EQ, roomNumber);
    return readByCriteria(criteria);
  }

  /**
   * Overload that filters on the room foreign key instead of the room number string.
   */
  public List<JHosting> readHostingByRoom(Long roomFk) {
    JCriteria criteria = JCriteria.of(AHostingCriteria.ROOM_FK_EQ, roomFk);
    return readByCriteria(criteria);
  }

  public JHosting readByReservationNumber(final String roomNumber, final String reservationNumber) {
    // A blank reservation number returns null without opening a connection. roomNumber is not
    // checked here.
    if (JStringUtils.isBlank(reservationNumber)) {
      return null;
    }

    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      return ((JHostingDAO) dao).readByReservationNumber(conn, roomNumber, reservationNumber);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

}
