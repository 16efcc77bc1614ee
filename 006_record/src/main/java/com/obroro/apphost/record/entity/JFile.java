/*
 * Pairs a spool recording file with its parsed call data; both are fixed at construction, and
 * neither is checked for null.
 */
package com.obroro.apphost.record.entity;

import java.io.File;

/**
 * A recording in the spool: its mp3 path (beside the json of the same name) and the call data
 * read from that json.
 */
public class JFile {

    private final File file;

    private final JCdrAsterisk metadata;

    public JFile(File file, JCdrAsterisk metadata) {
        this.file = file;
        this.metadata = metadata;
    }

    public File getFile() {
        return file;
    }

    public JCdrAsterisk getMetadata() {
        return metadata;
    }

}
