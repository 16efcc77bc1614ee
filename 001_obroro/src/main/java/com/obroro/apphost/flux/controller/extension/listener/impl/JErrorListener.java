/*
 * Abstract base that adds nothing, so subclasses must still implement onError.
 */
package com.obroro.apphost.flux.controller.extension.listener.impl;

import com.obroro.apphost.flux.controller.extension.listener.IErrorListener;

public abstract class JErrorListener implements IErrorListener {}
