/*
 * Runs paged native SQL reads over the integration_event, buffer_tickets and
 * buffer_tickets_apphost tables through the injected EntityManager and maps each row onto the
 * matching entity class. Each method puts a caller-built filter string between the table name and
 * a fixed newest-first ORDER BY on date_event, then appends LIMIT and OFFSET. The filter string
 * must therefore be empty or a complete clause, such as the text JIntegrationLogWhere.byWhere
 * builds.
 */
package com.obroro.apphost.log.api.repositories;

import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.pms.buffer.tickets.JBufferTickets;
import com.obroro.apphost.pms.buffer.tickets.JBufferTicketsApphost;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public class JCustomRepository {

    @PersistenceContext
    protected EntityManager em;

    /**
     * offset counts rows, not pages: pageSize 20 with offset 40 returns rows 41 to 60 of the
     * date_event DESC order.
     */
    public List<JIntegrationLog> findAllLog(int pageSize, final int offset, String spec) {
        StringBuilder sb = new StringBuilder();
        sb
                .append("SELECT * FROM integration_event  ").append(spec).append(" ORDER BY date_event DESC ")
                .append(" limit ").append(pageSize).append(" offset ").append(offset);
        String query = sb.toString();
        return em.createNativeQuery(query, JIntegrationLog.class)
                .getResultList();
    }


    /**
     * Same query shape as findAllLog, read from buffer_tickets into JBufferTickets.
     */
    public List<JBufferTickets> findAllBuffersTickets(int pageSize, final int offset, String where) {
        StringBuilder sb = new StringBuilder();
        sb
                .append("SELECT * FROM buffer_tickets  ").append(where).append(" ORDER BY date_event DESC ")
                .append(" limit ").append(pageSize).append(" offset ").append(offset);
        String query = sb.toString();
        return em.createNativeQuery(query, JBufferTickets.class)
                .getResultList();
    }

    /**
     * Same shape again, read from buffer_tickets_apphost into JBufferTicketsApphost.
     */
    public List<JBufferTicketsApphost> findAllBuffersTicketsPMS(int pageSize, final int offset, String where) {
        StringBuilder sb = new StringBuilder();
        sb
                .append("SELECT * FROM buffer_tickets_apphost  ").append(where).append(" ORDER BY date_event DESC ")
                .append(" limit ").append(pageSize).append(" offset ").append(offset);
        String query = sb.toString();
        return em.createNativeQuery(query, JBufferTicketsApphost.class)
                .getResultList();
    }
}
