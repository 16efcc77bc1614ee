/*
 * Abstract base class that implements ICdrListener and adds no members of its own.
 */
package com.obroro.rest.client.controller.extension.listener.impl;

import com.obroro.apphost.flux.controller.extension.listener.ICdrListener;

public abstract class JCdrListener implements ICdrListener {

}
