/*
 * Event type with no fields, used as the onManagerEvent argument.
 */
package com.obroro.apphost.flux.event.manager;

public class JManagerEvent { }
