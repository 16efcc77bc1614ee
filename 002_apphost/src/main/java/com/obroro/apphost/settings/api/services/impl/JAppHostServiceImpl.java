/*
 * Implements IAppHostService, which declares nothing, and adds no behavior of its own.
 */
package com.obroro.apphost.settings.api.services.impl;

import com.obroro.apphost.settings.api.services.IAppHostService;

public class JAppHostServiceImpl implements IAppHostService {
}
