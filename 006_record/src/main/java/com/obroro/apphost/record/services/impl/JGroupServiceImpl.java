/*
 * Passes group lookup, listing, saving and deletion straight through to the injected
 * IGroupRepository, with no caching, validation or mapping of its own. Lookups by id, by name, or
 * by name and type return an Optional, so a missing group comes back empty rather than null.
 * Listing by type or listing all returns a List. Every method needs the container to have injected
 * the repository field before it is called.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.entity.JGroup;
import com.obroro.apphost.record.repository.IGroupRepository;
import com.obroro.apphost.record.services.IGroupService;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JGroupServiceImpl implements IGroupService {

    private final Logger LOGGER = LoggerFactory.getLogger(JGroupServiceImpl.class);

    @Autowired
    private IGroupRepository groupRepository;

    @Override
    public Optional<JGroup> findById(Integer id) {
        return groupRepository.findById(id);
    }

    @Override
    public Optional<JGroup> findByName(String name) {
        return groupRepository.findByName(name);
    }

    @Override
    public List<JGroup> findAllByType(String type) {
        return groupRepository.findAllByType(type);
    }

    @Override
    public Optional<JGroup> findByNameAndType(String name, String type) {
        return groupRepository.findByNameAndType(name, type);
    }

    @Override
    public List<JGroup> findAll() {
        return groupRepository.findAll();
    }

    @Override
    public JGroup save(JGroup asteriskRoute) {
        return groupRepository.save(asteriskRoute);
    }

    @Override
    public void deleteById(Integer id) {
        groupRepository.deleteById(id);
    }

}
