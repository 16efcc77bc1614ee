/*
 * Spring Data JPA repository for groups with Integer keys. Lookups by name, by type, or by both
 * come from the method names.
 */
package com.obroro.apphost.record.repository;

import com.obroro.apphost.record.entity.JGroup;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface IGroupRepository extends JpaRepository<JGroup, Integer>, JpaSpecificationExecutor<JGroup> {

    public Optional<JGroup> findByName(String name);

    public List<JGroup> findAllByType(String type);
    
    /**
     * Empty Optional when no group has this name and this type together.
     */
    public Optional<JGroup> findByNameAndType(String name, String type);
}
