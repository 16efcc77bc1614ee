/*
 * Runs native SQL page queries over the integration event table and the buffered CDR table. Each
 * joins a filter clause built by the caller, newest date_event first, and LIMIT/OFFSET paging into
 * one statement mapped onto the entity class. The filter text is spliced in as-is and must be a
 * WHERE clause in the shape JIntegrationLogWhere.byWhere returns.
 */
package com.obroro.apphost.repository;

import com.obroro.apphost.entity.JBufferCdr;
import com.obroro.apphost.entity.JIntegrationLog;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

/**
 * Repository integration log
 *
 */
@Repository
public class JCustomRepository {
	@PersistenceContext
	protected EntityManager em;

	/**
	 * spec follows the table name directly, so it must be empty or a full WHERE clause; pageSize
	 * 20 with offset 40 returns rows 41 to 60 of the date-ordered result.
	 */
	public List<JIntegrationLog> findAllLog(int pageSize, int offset, String spec) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM integration_event  ")
			.append(spec)
			.append(" ORDER BY date_event DESC ")
			.append(" limit " + pageSize)
			.append(" offset " + offset);
	    String query = sb.toString();
		return em.createNativeQuery(query, JIntegrationLog.class).getResultList();
	}



	/**
	 * where must be a non-empty WHERE clause, because the service filter is appended with a
	 * leading AND; findAllBufferGC does the same for 'GC' rows.
	 */
	public List<JBufferCdr> findAllBufferCdr(int pageSize, int offset, String where) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM BUFFER_CDR_APPHOST ")
				.append(where)
		    	.append(" AND  SERVICE_API = 'CDR' ")
				.append(" ORDER BY DATE_EVENT DESC ")
				.append(" limit ").append(pageSize)
				.append(" offset ").append(offset);
		String query = sb.toString();
		return em.createNativeQuery(query, JBufferCdr.class).getResultList();
	}

	public List<JBufferCdr> findAllBufferGC(int pageSize, int offset, String where) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM BUFFER_CDR_APPHOST ")
				.append(where)
				.append(" AND  SERVICE_API = 'GC' ")
				.append(" ORDER BY DATE_EVENT DESC ")
				.append(" limit ").append(pageSize)
				.append(" offset ").append(offset);
		String query = sb.toString();
		return em.createNativeQuery(query, JBufferCdr.class).getResultList();
	}


}
