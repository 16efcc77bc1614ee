/*
 * Keeps one shared JServerStatus and pushes it as server-sent events to each registered
 * SseEmitter. Setting the update flag, adding a process or removing one refreshes the status
 * through getServerStatus and broadcasts it through send. Callers register and unregister
 * emitters, and send drops any emitter whose write fails.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.dto.JServerStatusDTO;
import com.obroro.apphost.record.entity.JProcess;
import com.obroro.apphost.record.entity.JServerStatus;
import com.obroro.apphost.record.services.IServerStatusService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
public class JServerStatusService implements IServerStatusService {

    private static final Logger LOGGER = LoggerFactory.getLogger(JServerStatusService.class);

    /**
     * The same instance is mutated and returned every time, so holders of it see later changes,
     * and its process list persists between calls.
     */
    private final JServerStatus serverStatus;

    @Value("${project.version}")
    private String version;

    @Value("${build.number}")
    private String build;

    private boolean hasUpdate;

    /**
     * A copy-on-write list lets send iterate a snapshot while emitters are added or removed
     * elsewhere.
     */
    final List<SseEmitter> emitters = new CopyOnWriteArrayList<>();

    /**
     * Version and build are injected after construction, so getServerStatus copies them in
     * instead.
     */
    public JServerStatusService() {
        serverStatus = new JServerStatus();
        this.hasUpdate = false;
    }

    @Override
    public JServerStatus getServerStatus() {

        serverStatus.setDateTime(new Date());
        serverStatus.setVersion(version);
        serverStatus.setBuild(build);
        serverStatus.setHasUpdate(this.hasUpdate);

        return serverStatus;
    }

    @Override
    public void addEmitter(final SseEmitter emitter) {
        emitters.add(emitter);
    }

    @Override
    public void removeEmitter(final SseEmitter emitter) {
        emitters.remove(emitter);
    }

    @Override
    public void send(JServerStatus info) {
        List<SseEmitter> deadEmitters = new ArrayList<SseEmitter>();

        // Failed emitters are gathered here and removed in one call after the loop.
        emitters.forEach(emitter -> {
            try {
                emitter.send(SseEmitter.event().data(new JServerStatusDTO(info)));
            } catch (IOException e) {
                LOGGER.error(e.getLocalizedMessage(), e);
                deadEmitters.add(emitter);
            }
        });

        emitters.removeAll(deadEmitters);
    }

    @Override
    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
        send(getServerStatus());
    }

    @Override
    public <S extends JProcess> boolean addProcess(S process) {
        // The broadcast runs whether or not the list changed.
        boolean result = this.serverStatus.getProcessList().add(process);
        this.send(getServerStatus());
        return result;
    }

    @Override
    public <S extends JProcess> boolean removeProcess(S process) {
        boolean result = this.serverStatus.getProcessList().remove(process);
        this.send(getServerStatus());
        return result;
    }

}
