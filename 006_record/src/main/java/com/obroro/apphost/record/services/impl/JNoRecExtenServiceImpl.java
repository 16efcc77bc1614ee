/*
 * Passes every call straight to the INoRecordingExtensions repository. The only work added is
 * widening the Integer ids callers pass to the Long key the entity uses.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.entity.JNoRecExtension;
import com.obroro.apphost.record.repository.INoRecordingExtensions;
import com.obroro.apphost.record.services.INoRecExtenService;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JNoRecExtenServiceImpl implements INoRecExtenService {

    @Autowired
    private INoRecordingExtensions repository;

    @Override
    public List<JNoRecExtension> findAll() {
        return repository.findAll();
    }

    @Override
    public Optional<JNoRecExtension> findByExtension(String extension) {
        return repository.findByExtension(extension);
    }

    @Override
    public JNoRecExtension save(JNoRecExtension extension) {
        return repository.save(extension);
    }

    @Override
    public Optional<JNoRecExtension> findById(Integer id) {
        // A null id throws NullPointerException at longValue, before the repository is called.
        return repository.findById(id.longValue());
    }

    @Override
    public void deleteById(Integer id) {
        // A null id fails the same way here, before any delete is attempted.
        repository.deleteById(id.longValue());
    }

}
