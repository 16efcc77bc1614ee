/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient): the module a
 * login or token check is made for.
 */
package com.obroro.apphostauthclient;

public enum EModule {
    GENERAL,
    GUEST_CENTER,
    ULTRA_REC
}
