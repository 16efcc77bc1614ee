/*
 * Callback that receives an error event, typed as a standard EventListener.
 */
package com.obroro.apphost.flux.controller.extension.listener;

import com.obroro.apphost.flux.event.manager.JErrorEvent;

import java.util.EventListener;

public interface IErrorListener extends EventListener {
     void onError(JErrorEvent error);
}
