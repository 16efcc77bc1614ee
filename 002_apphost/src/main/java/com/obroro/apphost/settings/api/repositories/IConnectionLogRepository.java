/*
 * Spring Data repository of connection logs, with the standard CRUD methods plus one query.
 */
package com.obroro.apphost.settings.api.repositories;

import com.obroro.apphost.log.api.entities.JConnectionLog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * The query takes the highest id per host, so "latest" means last inserted, and then sorts those
 * rows by date, newest first.
 */
public interface IConnectionLogRepository extends JpaRepository<JConnectionLog, Long> {

    /**
     * The latest log of each host.
     */
    @Query("select c from JConnectionLog c where c.id in (select max(l.id) from JConnectionLog l group by l.host) order by c.dateTime desc")
    List<JConnectionLog> findConnectionGroupingByHost();
}
