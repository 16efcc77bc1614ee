/*
 * Spring Data JPA repository for JBufferTickets rows keyed by Long, offering only the inherited
 * CRUD and paging methods.
 */
package com.obroro.apphost.pms.buffer.tickets.repositories;

import com.obroro.apphost.pms.buffer.tickets.JBufferTickets;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IBufferTicketsRepository extends JpaRepository<JBufferTickets, Long> {
 
}
