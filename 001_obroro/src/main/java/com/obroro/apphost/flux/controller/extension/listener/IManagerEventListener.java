/*
 * Callback for manager events; unlike its siblings, it does not extend EventListener.
 */
package com.obroro.apphost.flux.controller.extension.listener;

import com.obroro.apphost.flux.event.manager.JManagerEvent;

public interface IManagerEventListener {
     void onManagerEvent(JManagerEvent event);
}
