/*
 * Generic table access for entities: subclasses give the table name and the mapping between an
 * entity and its columns, and the base class builds inserts, updates, deletes and filtered selects
 * from them through JDatabase on a Connection the caller supplies. A criteria map is turned into
 * one WHERE string: the id entry is handled here, and the other entries by the subclass hook
 * applyCriteria. SQLExceptions from reads are rethrown unchecked.
 */
package com.obroro.apphost.database.dao;

import com.obroro.apphost.commons.entity.ABaseEntity;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.JDatabase;
import com.obroro.apphost.database.utils.ContentValues;
import com.obroro.apphost.database.utils.JCriteriaUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ABaseDAO<E extends ABaseEntity> {

	/**
	 * Key under which an id filter sits in a criteria map; readById stores the id here and
	 * validateAndApplyCriteria reads it back.
	 */
	protected final Long ID_EQ = 9999L;

	public ABaseDAO() {
	}

	public void create(Connection connection, E entity) {
		// An entity that already has an id is left alone: nothing is inserted or updated.
		if (entity.getId() == null) {
			long id = new JDatabase(connection).insertEntity(getTableName(),
					toDb(entity));
			// The id returned by the insert is written back, so the caller sees it once create
			// returns.
			entity.setId(id);
		}
	}

	public E readById(Connection connection, Long id) {
		Map<Long, Object> criteria = JCriteria.of(ID_EQ, id).build();
		List<E> list = readByCriteria(connection, criteria);
		// Only the first match is returned, or null when nothing matches.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<E> readByCriteria(Connection connection,
			Map<Long, Object> criteria) {
		return readByCriteria(connection, criteria, null, null);
	}

	public List<E> readByCriteriaLimit(Connection connection,
			Map<Long, Object> criteria) {
		// Caps the result at 1000 rows, with no offset.
		return readByCriteria(connection, criteria, 1000L, null);
	}

	public List<E> readByCriteria(Connection connection,
			Map<Long, Object> criteria, Long limit, Long offset) {
		try {
			JDatabase db = new JDatabase(connection);
			ResultSet query = db.query(getTableName(), null,
					validateAndApplyCriteria(criteria), orderBy(), limit,
					offset);

			List<E> list = new ArrayList<E>();
			while (query.next()) {
				list.add(fromDb(query));
			}
			db.closeResult(query);

			return list;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hook for an ORDER BY expression; null leaves the row order to the database.
	 */
	protected String orderBy() {
		return null;
	}

	public int update(Connection connection, E entity) {
		return new JDatabase(connection).update(getTableName(), toDb(entity),
				"id=" + entity.getId(), null);
	}

	public int delete(Connection connection, Long id) {
		return new JDatabase(connection).delete(getTableName(), "id=" + id);
	}

	protected abstract ContentValues toDb(E entity);

	protected abstract E fromDb(ResultSet result) throws SQLException;

	protected abstract String getTableName();

	protected String validateAndApplyCriteria(Map<Long, Object> criteria) {
		// Null or empty criteria give an empty condition, not " true ".
		if (criteria == null || criteria.isEmpty()) {
			return "";
		}

		// The leading " true " lets every later fragment be appended behind it; the hand-written
		// fragments in subclasses start with " and ".
		String where = " true ";

		where += applyCriteriaIdEq((Long) criteria.get(ID_EQ));

		where += applyCriteria(criteria);

		return where;
	}

	protected String validateAndApplyCriteria(JCriteria entity) {
		return validateAndApplyCriteria(entity == null ? null : entity.build());
	}

	protected String applyCriteriaIdEq(Long value) {
		return JCriteriaUtils.applyCriteriaEquals("id", value);
	}

	/**
	 * Hook for subclass filters, appended after the id clause.
	 */
	protected String applyCriteria(Map<Long, Object> criteria) {
		return "";
	}

	public void deleteAll(Connection connection) {
		// The condition "true" matches every row, so the whole table is emptied.
		new JDatabase(connection).delete(getTableName(), "true");
	}

	public List<E> readAll(Connection connection) {
		return readByCriteria(connection, null);
	}

	public List<E> readAllLimit(Connection connection) {
		return readByCriteriaLimit(connection, null);
	}

	public Long countByCriteria(Connection connection, JCriteria criteria) {
		try {
			JDatabase db = new JDatabase(connection);
			ResultSet query = db.query(getTableName(),
					new String[] { "count(*) as count" },
					validateAndApplyCriteria(criteria), null, null, null);
			Long count = null;
			if (query.next()) {
				// Yields null rather than zero if the count query returns no row.
				count = query.getLong("count");
			}
			db.closeResult(query);
			return count;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
