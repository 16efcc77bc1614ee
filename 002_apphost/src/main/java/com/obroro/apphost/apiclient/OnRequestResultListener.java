/*
 * Implementers must handle all three outcomes; none has a default.
 */
package com.obroro.apphost.apiclient;

/**
 * Outcome of a request sent to the AppHost.
 */
public interface OnRequestResultListener {

    void onSuccessful();

    void onUnsuccessful();

    void onRequestFailure();
}
