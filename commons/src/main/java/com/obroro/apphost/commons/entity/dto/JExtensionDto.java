/*
 * Wraps a single extension number as text, set either in the constructor or through the setter.
 * toString prints it even when it is null.
 */
package com.obroro.apphost.commons.entity.dto;

/**
 * Ramal listado pela API REST do PBX Flux.
 */
public class JExtensionDto {

    private String extension;

    public JExtensionDto() {
    }

    public JExtensionDto(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return "JExtensionDto{extension=" + extension + '}';
    }
}
