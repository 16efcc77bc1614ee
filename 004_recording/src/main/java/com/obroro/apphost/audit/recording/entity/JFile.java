/*
 * Pairs a call's audio file with the CDR metadata read for it; the file can be replaced later, but
 * the metadata cannot.
 */
package com.obroro.apphost.audit.recording.entity;

import java.io.File;

/**
 * Uma chamada do spool: o arquivo de áudio (mp3) e o CDR lido do json de mesmo nome.
 */
public class JFile {

    private File file;
    private final JCDRDto metadata;

    public JFile(File file, JCDRDto metadata) {
        this.file = file;
        this.metadata = metadata;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public JCDRDto getMetadata() {
        return metadata;
    }
}
