/*
 * Declares the contract behind the channel-count stream: a kept history of samples, a register of
 * SSE emitters, a push of one sample to them, and a direct query of the current count.
 */
package com.obroro.apphost.record.services;

import com.obroro.asterisk.entity.JChannelCount;

import java.util.List;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Samples the count of active channels every second and pushes each sample to SSE clients.
 */
public interface IAsteriskChannelService {

    List<JChannelCount> getHistory();

    void update();

    void addEmitter(final SseEmitter emitter);

    void removeEmitter(final SseEmitter emitter);

    void send(JChannelCount info);

    JChannelCount coreShowChannelsCount();

}
