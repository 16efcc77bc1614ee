/*
 * Names one extension that is excluded from recording, with an optional participant flag.
 */
package com.obroro.apphost.record.dto;

import javax.validation.constraints.NotEmpty;

public class JNoRecExtenDTO {

    @NotEmpty(message = "O ramal é obrigatório")
    private String extension;

    /**
     * A Boolean rather than a primitive, so null is a third state besides true and false.
     */
    private Boolean participant;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Boolean getParticipant() {
        return participant;
    }

    public void setParticipant(Boolean participant) {
        this.participant = participant;
    }

}
