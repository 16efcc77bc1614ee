/*
 * Stand-in for the maker's sign-in client library (com.obroro.apphostauthclient): user roles.
 */
package com.obroro.apphostauthclient;

public enum ERole {
    ROLE_ROOT,
    ROLE_ADMIN,
    ROLE_ADVANCED,
    ROLE_NORMAL,
    ROLE_NO_ACCESS
}
