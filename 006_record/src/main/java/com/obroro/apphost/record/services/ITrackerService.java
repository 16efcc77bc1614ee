package com.obroro.apphost.record.services;

import java.util.Date;

public interface ITrackerService {
    
    public void doTracker();
    
    /**
     * Takes an explicit date window, unlike doTracker.
     */
    public void doPendentTracker(Date between1, Date between2);

    /**
     * Refreshes the user tags of the stored recordings uploaded in the window.
     */
    public void doTagReprocess(Date begin, Date end);

}
