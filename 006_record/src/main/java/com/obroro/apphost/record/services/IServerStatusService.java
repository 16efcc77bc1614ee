/*
 * Contract for server status: building a JServerStatus snapshot, managing SSE emitters and sending
 * snapshots to them, flagging pending updates, and adding or removing tracked JProcess subtypes
 * with a boolean result.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JProcess;
import com.obroro.apphost.record.entity.JServerStatus;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public interface IServerStatusService {

    JServerStatus getServerStatus();
    
    void addEmitter(final SseEmitter emitter);

    void removeEmitter(final SseEmitter emitter);

    void send(JServerStatus obj);

    void setHasUpdate(final boolean hasUpdate);

    <S extends JProcess> boolean addProcess(final S process);

    <S extends JProcess> boolean removeProcess(final S process);

}
