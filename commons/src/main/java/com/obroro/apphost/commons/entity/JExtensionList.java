/*
 * Wrapper that puts the extensions under a named JSON field; the list starts empty, so it is never
 * null unless setExtensions is given null.
 */
package com.obroro.apphost.commons.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de ramais enviada pelo integrador PBX: {@code {"extensions":[...]}}.
 */
public class JExtensionList {

    private List<JExtension> extensions = new ArrayList<>();

    public List<JExtension> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<JExtension> extensions) {
        this.extensions = extensions;
    }
}
