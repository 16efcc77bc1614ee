/*
 * Stand-in for the maker's websocket client library (com.obroro.apphostwsclient): told each time
 * the client has connected and subscribed.
 */
package com.obroro.apphostwsclient.listeners;

public interface OnConnectionListener {

    void onConnected();
}
