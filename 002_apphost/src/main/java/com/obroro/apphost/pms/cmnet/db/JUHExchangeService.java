/*
 * Opens a connection from the connection manager for each call, hands it to the DAO to read
 * check-in transfer records, and closes it when the try block ends. Any exception is logged and
 * turned into an empty list.
 */
package com.obroro.apphost.pms.cmnet.db;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JUHExchangeService {

	@Autowired
	private JDataBaseConnectionManager connectionManager;
	@Autowired
	private JUHExchangeDAO dao;

	/**
	 * Reads the check-in transfer records matching the given criteria.
	 * 
	 * @return list of {@link JUHExchange}, empty on error
	 */
	public List<JUHExchange> readInCheckinTransfers(Map<EUhExchangeCriteria, Object> criteria) {
		try (Connection conn = connectionManager.getConnection()) {
			return dao.readInCheckinTransfers(conn, criteria);
		} catch (Exception e) {
			LoggerFactory.getLogger(JUHExchangeService.class).error(e.getMessage(), e.getCause());
			// Callers cannot tell a failed read from a query that matched no records.
			return Collections.emptyList();
		}
	}

}
