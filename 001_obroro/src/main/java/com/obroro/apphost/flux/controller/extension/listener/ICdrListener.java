/*
 * Callback that receives a CDR page, typed as a standard EventListener.
 */
package com.obroro.apphost.flux.controller.extension.listener;

import com.obroro.apphost.flux.event.manager.JPageCdr;

import java.util.EventListener;

public interface ICdrListener extends EventListener {
    void onCdr(JPageCdr cdr);
}
