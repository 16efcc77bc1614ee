/*
 * Spring Data JPA repository for JBufferTicketsApphost rows keyed by Long. Its two query methods
 * are derived from their names and run in read-only transactions: one matches on message, the
 * other returns every row ordered by typeTicket ascending.
 */
package com.obroro.apphost.pms.buffer.tickets.repositories;

import com.obroro.apphost.pms.buffer.tickets.JBufferTicketsApphost;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

public interface IBufferTicketsApphostRepository extends JpaRepository<JBufferTicketsApphost, Long> {
 
	@Transactional(readOnly = true)
	public List<JBufferTicketsApphost> findByMessage(String message);

	@Transactional(readOnly = true)
	public List<JBufferTicketsApphost> findAllByOrderByTypeTicketAsc();
}
