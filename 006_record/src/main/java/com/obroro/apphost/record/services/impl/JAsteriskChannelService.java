/*
 * Samples the Asterisk channel count every second, keeps recent samples as a rolling history, and
 * pushes each new sample to every registered SSE emitter. Emitters whose send throws IOException
 * are dropped after the pass.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.asterisk.IAsteriskService;
import com.obroro.apphost.record.services.IAsteriskChannelService;
import com.obroro.asterisk.entity.JChannelCount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
public class JAsteriskChannelService implements IAsteriskChannelService {
    private static final Logger LOGGER = LoggerFactory.getLogger(JAsteriskChannelService.class);
    
    /**
     * Never holds more than 119 samples: update removes the oldest once the size exceeds 118, so
     * 119 entries drop to 118 and the add makes 119 again.
     */
    private final List<JChannelCount> history;
    /**
     * Copy-on-write lists let send iterate while other threads add or remove emitters without a
     * ConcurrentModificationException.
     */
    private final List<SseEmitter> emitters = new CopyOnWriteArrayList<>();

    @Autowired
    private IAsteriskService asteriskService;
    
    public JAsteriskChannelService() {
        this.history = new CopyOnWriteArrayList<>();
    }
    
    @Override
    public List<JChannelCount> getHistory() {
        // Returns the live list, not a copy, so callers see later samples as they arrive.
        return history;
    }
    
    @Override
    @Async 
    @Scheduled(fixedDelay = 1000)
    public void update() {
        final JChannelCount info = coreShowChannelsCount();
        // Locking keeps the size check, removal and add as one step, so overlapping updates cannot
        // both trim or overgrow the history.
        synchronized (history) {
            if(history.size() > 118) history.remove(0);
            history.add(info);
        }
        this.send(info);
    }
    
    @Override
    public void addEmitter(final SseEmitter emitter) {
        this.emitters.add(emitter);
    }

    @Override
    public void removeEmitter(final SseEmitter emitter) {
        this.emitters.remove(emitter);
    }

    @Override
    public void send(JChannelCount info) {
        // Failed emitters are gathered here and removed in one call after the loop finishes.
        final List<SseEmitter> deadEmitters = new ArrayList<>();
        this.emitters.forEach(emitter -> {
            try {
                emitter.send(SseEmitter.event().data(info));
            } catch (final IOException ex) {
                LOGGER.error(ex.getLocalizedMessage(), ex);
                deadEmitters.add(emitter);
            }
        });
        this.emitters.removeAll(deadEmitters);
    }

    @Override
    public JChannelCount coreShowChannelsCount(){
        return asteriskService.coreShowChannelsCount();
    }    
    
}
