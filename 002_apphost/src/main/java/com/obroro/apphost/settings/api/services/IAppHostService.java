/*
 * Service interface that declares no methods.
 */
package com.obroro.apphost.settings.api.services;

public interface IAppHostService {
}
