/*
 * Pairs a filename with JSON text and an optional mp3 File. Instances sort by filename through
 * compareTo, so a null filename on either side throws NullPointerException.
 */
package com.obroro.apphost.record.dto;

import java.io.File;

public class JFileJson implements Comparable<JFileJson> {

    private String filename;

    private String json;

    private File mp3;

    public JFileJson() {
    }

    public JFileJson(String filename, String json) {
        this.filename = filename;
        this.json = json;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public File getMp3() {
        return mp3;
    }

    public void setMp3(File mp3) {
        this.mp3 = mp3;
    }

    /**
     * Gives the same result as obj1.compareTo(obj2), but the class does not implement Comparator,
     * so callers must invoke it directly.
     */
    public int compare(JFileJson obj1, JFileJson obj2) {
        return obj1.getFilename().compareTo(obj2.getFilename());
    }

    @Override
    public int compareTo(JFileJson t) {
        return getFilename().compareTo(t.getFilename());
    }
}
