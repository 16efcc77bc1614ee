/*
 * Spring Data repository for configuration properties keyed by an EPropertyName, with a read-only
 * lookup and a bulk update of one property's value.
 */
package com.obroro.apphost.repository;

import com.obroro.apphost.entity.EPropertyName;
import com.obroro.apphost.entity.JProperty;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA Repository para a entidade de Propriedades
 *
 */
public interface IPropertyRepository extends JpaRepository<JProperty, Long> {

    /**
     * Derived query on name that returns null when no row matches and throws when more than one
     * matches.
     */
    @Transactional(readOnly = true)
    public JProperty findValueByName(EPropertyName name);

    /**
     * clearAutomatically empties the persistence context after the update, so a later
     * findValueByName reads the new value rather than a cached entity; returns the rows changed, 0
     * when the name has no row.
     */
    @Modifying(clearAutomatically = true)
    @Transactional
    @Query("UPDATE JProperty s SET s.value = :value WHERE s.name = :name")
    public int updateNameProperties(@Param("name") EPropertyName name,
        @Param("value") String value);

}
