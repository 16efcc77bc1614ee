/*
 * Abstract base that adds nothing, so subclasses must still implement onManagerEvent.
 */
package com.obroro.apphost.flux.controller.extension.listener.impl;

import com.obroro.apphost.flux.controller.extension.listener.IManagerEventListener;

public abstract class JManagerEventListener implements IManagerEventListener { }
