/*
 * Reads and updates settings rows by their ESettingsKey.
 */
package com.obroro.apphost.settings.api.repositories;

import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.ESettingsKey;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface ISettingsRepository extends JpaRepository<JSettings, Long> {

    /**
     * Spring Data derives this query from the method name. It returns the whole row, returns null
     * when no row matches, and fails when more than one row matches.
     */
    JSettings findDataValueByNameProperties(ESettingsKey nameProperties);

    /**
     * This bulk update bypasses loaded entities. It returns the number of rows changed, which is 0
     * when the key has no row, and it never inserts a row.
     */
    @Modifying
    @Transactional
    @Query("update JSettings s set s.dataValue = :value where s.nameProperties = :name")
    int updateNameProperties(@Param("name") ESettingsKey name, @Param("value") String value);
}
