/*
 * Serves connection log entries. Both summary queries fetch the repository's grouped-by-host
 * result and keep only the entries flagged for one side, while save passes a log straight to the
 * repository.
 */
package com.obroro.apphost.settings.api.services.impl;

import com.obroro.apphost.log.api.entities.JConnectionLog;
import com.obroro.apphost.settings.api.repositories.IConnectionLogRepository;
import com.obroro.apphost.settings.api.services.IAppHostService;
import com.obroro.apphost.settings.api.services.IConnectionLogService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JConnectionLogServiceImpl implements IConnectionLogService{

    @Autowired
    private IConnectionLogRepository repository;
    
    @Autowired
    private IAppHostService appHostService;

    @Override
    public List<JConnectionLog> findSummaryForCMNet() {
        // The full grouped list is fetched on every call and filtered in memory, so each summary
        // runs its own repository query.
        return repository.findConnectionGroupingByHost()
                .stream()
                .filter(log -> log.isCMNetLog())
                .collect(Collectors.toList());
    }

    @Override
    public List<JConnectionLog> findSummaryForMicros() {
        return repository.findConnectionGroupingByHost()
                .stream()
                .filter(log -> log.isMicrosLog())
                .collect(Collectors.toList());
    }

    @Override
    public void save(JConnectionLog log) {
        repository.save(log);
    }
    
}
