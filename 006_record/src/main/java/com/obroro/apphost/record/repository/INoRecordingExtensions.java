/*
 * Gives Spring Data JPA access to JNoRecExtension rows by Long id, by specification, or by exact
 * extension.
 */
package com.obroro.apphost.record.repository;

import com.obroro.apphost.record.entity.JNoRecExtension;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface INoRecordingExtensions extends JpaRepository<JNoRecExtension, Long>, JpaSpecificationExecutor<JNoRecExtension> {
    /**
     * Derived query on the extension attribute that returns an empty Optional when no row matches,
     * and throws if more than one does.
     */
    Optional<JNoRecExtension> findByExtension(String extension);
}
