/*
 * Entity that links a numeric status code and its description to the audio file name and the
 * language in which it is played.
 */
package com.obroro.apphost.commons.entity;

import com.obroro.apphost.commons.entity.enums.ELanguage;

/**
 * Status de governança do quarto com o seu áudio na URA (tabela {@code asterisk_status}).
 */
public class JAsteriskStatus extends ABaseEntity {

    private String fileName;
    /**
     * An Integer, so a row built with the no-argument constructor can hold a null code.
     */
    private Integer code;
    private String description;
    private ELanguage language;

    public JAsteriskStatus() {
    }

    /**
     * The int argument is autoboxed into the Integer field, so an object built here never has a
     * null code.
     */
    public JAsteriskStatus(String fileName, int code, String description, ELanguage language) {
        this.fileName = fileName;
        this.code = code;
        this.description = description;
        this.language = language;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ELanguage getLanguage() {
        return language;
    }

    public void setLanguage(ELanguage language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "JAsteriskStatus{" + "id=" + getId() + ", fileName=" + fileName + ", code=" + code
                + ", description=" + description + ", language=" + language + '}';
    }
}
