/*
 * Contract for managing Asterisk route records: lookups by id, user, type or binding, saving and
 * deleting, generating routes with possible I/O failure, and pushing update state to registered
 * SSE emitters.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JAsteriskRoute;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public interface IAsteriskRouteService {
    
    Optional<JAsteriskRoute> findById(final Integer id);
    Optional<JAsteriskRoute> findByUser(final String user);
    List<JAsteriskRoute> findAllBinded();
    List<JAsteriskRoute> findAll();
    List<JAsteriskRoute> findAllByType(final String type);
    JAsteriskRoute save(final JAsteriskRoute asteriskRoute);
    List<JAsteriskRoute> saveAll(List<JAsteriskRoute> asteriskRoutes);
    void deleteById(final Integer id);
    /**
     * Declares IOException, so callers must handle a failed route generation.
     */
    void generateRoutes() throws IOException;
    void sendRegister(final String user);
    /**
     * True while the stored routes are ahead of the generated file; every change is pushed to the
     * SSE clients.
     */
    boolean hasUpdate();
    void send(boolean info);
    /**
     * Emitters added here are the SSE clients that send pushes to, until they are passed to
     * removeEmitter.
     */
    void addEmitter(final SseEmitter emitter);
    void removeEmitter(final SseEmitter emitter);

}
