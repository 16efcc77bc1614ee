package com.obroro.apphost.pms.cmnet.service.impl;

import com.obroro.apphost.pms.cmnet.service.IProcessProtocolCmentService;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class JProcessProtocolCmnetServiceImpl implements IProcessProtocolCmentService {

    private List<AProtocolCmnetObserver> observers = new LinkedList<>();
    /**
     * Holds only the latest message, so observers must read it while being notified, before the
     * next call replaces it.
     */
    private String protocol;

    @Override
    public void receivedProtocolPms(String protocol) {
        setProtocolAndConnection(protocol);
    }
    
    public String getProtocol() {
        return this.protocol;
    }

    public void setProtocolAndConnection(String protocol) {
        this.protocol = protocol;
        // Observers run one after another in attach order, on the caller's thread.
        notifyAllObersers();
    }

    /**
     * Attaches a specific protocol manager observer to the notification list.
     *
     * @param observer the observer to be added.
     */
    public void attach(AProtocolCmnetObserver observer) {
        // Duplicates are not checked, so attaching an observer twice notifies it twice.
        observers.add(observer);
    }

    /**
     * Notifies all protocol observers about events.
     */
    private void notifyAllObersers() {
        observers.forEach(obs -> obs.receivedAndManagementProtocol());
    }
}
