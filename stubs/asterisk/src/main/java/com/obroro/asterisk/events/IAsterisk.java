/*
 * Stand-in for the maker's Asterisk manager library (com.obroro.asterisk): listeners of the AMI
 * events that JStartAsterisk dispatches.
 */
package com.obroro.asterisk.events;

import org.asteriskjava.manager.event.DisconnectEvent;
import org.asteriskjava.manager.event.HangupEvent;
import org.asteriskjava.manager.event.MessageWaitingEvent;
import org.asteriskjava.manager.event.NewChannelEvent;

public interface IAsterisk {

    interface OnDisconnectListener {
        void onDisconnect(DisconnectEvent event);
    }

    interface OnHangUpListener {
        void onHangup(HangupEvent event);
    }

    interface OnNewChannelListener {
        void onNewChannel(NewChannelEvent event);
    }

    interface OnMessageWaitingListener {
        void onMessageWaiting(MessageWaitingEvent event);
    }
}
