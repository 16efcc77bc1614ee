/*
 * Generic service that runs each DAO call on its own connection. Every public method gets a
 * connection from the JConnectionManager singleton inside try-with-resources, hands it to the DAO
 * with its arguments, and closes it when the call returns or throws. SQLException is rethrown
 * wrapped in an unchecked RuntimeException, so callers never handle checked exceptions. The public
 * readByCriteria overloads all reach the private map-based one, after turning their JCriteria into
 * its built map.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.ABaseEntity;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.dao.ABaseDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Camada de service.<br>
 * Cada operação abre sua própria conexão e delega ao dao.
 *
 * @param <E> tipo da entidade
 */
public class ABaseService<E extends ABaseEntity> {

  /**
   * Set by each subclass constructor. Subclasses cast it to their concrete DAO to reach extra
   * queries, so it must really be of that type.
   */
  protected final ABaseDAO<E> dao;

  public ABaseService(final ABaseDAO<E> dao) {
    this.dao = dao;
  }

  public void create(final E entity) {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      dao.create(conn, entity);
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public E readById(final Long id) {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      return dao.readById(conn, id);
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Common path for the public criteria reads. Limit and offset may be null, as the one-argument
   * overload passes them, and they go to the DAO unchanged.
   */
  private List<E> readByCriteria(final Map<Long, Object> criteria, final Long limit,
                                 final Long offset) {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      return dao.readByCriteria(conn, criteria, limit, offset);
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public List<E> readByCriteria(final JCriteria criteria, final Long limit, final Long offset) {
    return readByCriteria(criteria.build(), limit, offset);
  }

  /**
   * Uses an empty JCriteria, so only limit and offset narrow the result.
   */
  public List<E> readByCriteria(final Long limit, final Long offset) {
    return readByCriteria(new JCriteria(), limit, offset);
  }

  /**
   * Passes null limit and offset. Subclasses override this signature, but the other overloads do
   * not call it, so an override changes only calls made with this exact signature.
   */
  public List<E> readByCriteria(final JCriteria criteria) {
    return readByCriteria(criteria.build(), null, null);
  }

  public void update(final E entity) {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      dao.update(conn, entity);
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public void delete(final Long id) {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      dao.delete(conn, id);

    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  public void deleteAll() {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      dao.deleteAll(conn);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  public List<E> readAll() {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      return dao.readAll(conn);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  public List<E> readAllLimit() {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      return dao.readAllLimit(conn);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Unlike the reads above, this passes the JCriteria itself to the DAO rather than its built map.
   */
  public long countByCriteria(JCriteria criteria) {
    try (Connection conn = JConnectionManager.getInstance().getConnection();) {
      return dao.countByCriteria(conn, criteria);
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }
}
