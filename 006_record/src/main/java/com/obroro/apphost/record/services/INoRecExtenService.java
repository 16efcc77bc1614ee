/*
 * Lists, finds and saves no-recording rows by extension text or numeric id. Ids are taken as
 * Integer, while the entity stores them as Long.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JNoRecExtension;

import java.util.List;
import java.util.Optional;

/**
 * Extensions whose calls are not recorded.
 */
public interface INoRecExtenService {

    List<JNoRecExtension> findAll();

    Optional<JNoRecExtension> findByExtension(final String extension);

    JNoRecExtension save(final JNoRecExtension extension);

    Optional<JNoRecExtension> findById(final Integer id);

    void deleteById(final Integer id);

}
