/*
 * Spring Data JPA repository for integration log entries, adding a read-only lookup by room and a
 * transactional purge of entries older than a cutoff date to the inherited CRUD and specification
 * queries.
 */
package com.obroro.apphost.log.api.repositories;

import com.obroro.apphost.log.api.entities.JIntegrationLog;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.transaction.annotation.Transactional;

public interface IIntegrationLogRepository extends JpaRepository<JIntegrationLog, Long>,
        JpaSpecificationExecutor<JIntegrationLog> {
    /**
     * Sorts newest first by the entity's dateEvent property.
     */
    public static final Sort ORDER_BY_DATE_DESC = Sort.by(Sort.Direction.DESC, "dateEvent");

    @Transactional(readOnly = true)
    List<JIntegrationLog> findByRoom(String room);

    /**
     * Derived delete removes entries whose dateEvent is strictly before the argument, so an entry
     * dated exactly at the cutoff is kept.
     */
    @Transactional
    void deleteByDateEventBefore(Date dateEvent);

}
