/*
 * Spring Data JPA repository for routes with Integer keys. Queries come from the finder method
 * names or from specifications.
 */
package com.obroro.apphost.record.repository;

import com.obroro.apphost.record.entity.JAsteriskRoute;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface IAsteriskRouteRepository extends JpaRepository<JAsteriskRoute, Integer>, JpaSpecificationExecutor<JAsteriskRoute> {

    /**
     * Optional assumes at most one route per user. More than one makes the derived query fail.
     */
    public Optional<JAsteriskRoute> findByUser(String user);

    public List<JAsteriskRoute> findAllByType(String type);

    public List<JAsteriskRoute> findAllByGroupId(Integer group);

    /**
     * Returns routes that have a parent route, a parent group, or both.
     */
    public List<JAsteriskRoute> findAllByAsteriskRouteParentNotNullOrGroupParentNotNull();

}
