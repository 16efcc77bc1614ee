/*
 * Contract for group records: lookup by id, name, type, or name and type together, plus listing,
 * saving and deleting by integer id.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JGroup;

import java.util.List;
import java.util.Optional;

public interface IGroupService {

    Optional<JGroup> findById(final Integer id);
    
    Optional<JGroup> findByName(final String name);
    
    List<JGroup> findAllByType(final String type);

    Optional<JGroup> findByNameAndType(final String name,final String type);

    List<JGroup> findAll();

    JGroup save(final JGroup group);

    void deleteById(final Integer id);
    
}
