/*
 * Extension service for saving extensions, linking them to rooms and looking them up. save calls
 * the DAO's upsert rather than create. addRoom and clearRoomExtensions work on the room link
 * directly in the DAO. The two lookups filter by extension number or by room number through the
 * base readByCriteria.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.criteria.AExtensionCriteria;
import com.obroro.apphost.database.dao.JExtensionDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class JExtensionService extends ABaseService<JExtension> {

  public JExtensionService() {
    super(new JExtensionDAO());
  }

  public void save(JExtension extension) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      ((JExtensionDAO) dao).upsert(conn, extension);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  public void addRoom(JRoom room, JExtension extension) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      ((JExtensionDAO) dao).addRoom(conn, room, extension);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  public JExtension readByExtensionNumber(String extensionNumber) {
    var criteria = JCriteria.of(AExtensionCriteria.EXTENSION_NUMBER_EQ, extensionNumber);
    // If several rows share the number, only the first returned is used. The result is null when
    // none match.
    var list = readByCriteria(criteria);
    return list.isEmpty() ? null : list.get(0);
  }

  public List<JExtension> readExtensionsByRoom(String roomNumber) {
    var criteria = JCriteria.of(AExtensionCriteria.ROOM_NUMBER_EQ, roomNumber);
    return readByCriteria(criteria);
  }

  /**
   * Catches any Exception, unlike the other methods here, which catch only SQLException.
   */
  public void clearRoomExtensions(Long roomFk) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      ((JExtensionDAO) dao).removeExtensions(conn, roomFk);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

}
