/*
 * Spring Data repository for integration event log rows, adding Specification filtering to the
 * standard CRUD and a purge by date.
 */
package com.obroro.apphost.repository;

import com.obroro.apphost.entity.JIntegrationLog;

import java.util.Date;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA Repository para a entidade log de Eventos
 *
 */
public interface IIntegrationLogRepository extends JpaRepository<JIntegrationLog, Long>,
    JpaSpecificationExecutor<JIntegrationLog>
{
    public static final Sort ORDER_BY_DATE_DESC = Sort.by(Sort.Direction.DESC, "dateEvent");

    /**
     * Derived delete that removes each log whose dateEvent is strictly before the given date; it
     * needs a transaction because Spring Data loads and removes each match.
     */
    @Transactional
    public void deleteByDateEventBefore(Date date);
}
