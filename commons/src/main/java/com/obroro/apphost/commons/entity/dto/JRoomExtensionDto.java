/*
 * Body for a room extension change. Its five text fields can only be set through the full
 * constructor, because there are no setters.
 */
package com.obroro.apphost.commons.entity.dto;

/**
 * Corpo enviado à API REST do PBX Flux no checkin/checkout do ramal de um quarto.
 */
public class JRoomExtensionDto {

    private String name;
    private String extension;
    private String language;
    private String description;
    private String action;

    /**
     * Leaves all five fields null. With no setters, only reflection can fill an object built this
     * way.
     */
    public JRoomExtensionDto() {
    }

    /**
     * Stores the arguments as given, with no check on action or language, so any string is
     * accepted.
     */
    public JRoomExtensionDto(String name, String extension, String language, String description, String action) {
        this.name = name;
        this.extension = extension;
        this.language = language;
        this.description = description;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getLanguage() {
        return language;
    }

    public String getDescription() {
        return description;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "JRoomExtensionDto{name=" + name + ", extension=" + extension + ", language=" + language
                + ", description=" + description + ", action=" + action + '}';
    }
}
