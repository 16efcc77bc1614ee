/*
 * Stand-in for the maker's Asterisk manager library (com.obroro.asterisk): the figures of
 * "core show channels count" (sent as JSON to the callers' clients).
 */
package com.obroro.asterisk.entity;

public class JChannelCount {

    private final long time = System.currentTimeMillis();
    private final int activeChannels;
    private final int activeCalls;
    private final int callsProcessed;

    public JChannelCount(int activeChannels, int activeCalls, int callsProcessed) {
        this.activeChannels = activeChannels;
        this.activeCalls = activeCalls;
        this.callsProcessed = callsProcessed;
    }

    public long getTime() {
        return time;
    }

    public int getActiveChannels() {
        return activeChannels;
    }

    public int getActiveCalls() {
        return activeCalls;
    }

    public int getCallsProcessed() {
        return callsProcessed;
    }
}
