/*
 * Stand-in for the maker's mail library (com.obroro.apphostlibmail): hands out its services
 * without Spring.
 */
package com.obroro.apphostlibmail.model;

import com.obroro.apphostlibmail.model.service.JPropertyService;

public final class JServiceLocator {

    private static final JPropertyService PROPERTY_SERVICE = new JPropertyService();

    private JServiceLocator() {
    }

    public static JPropertyService getPropertyService() {
        return PROPERTY_SERVICE;
    }
}
