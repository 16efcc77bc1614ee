/*
 * PBX extension entity whose equals and hashCode depend only on the extension number. The database
 * id, password, name and other fields never affect equality or set and map membership. toString
 * lists the other fields but omits password and requestVoiceMailPassword.
 */
package com.obroro.apphost.commons.entity;

import java.util.Objects;

/**
 * Ramal do PBX (tabela {@code extension}). Dois ramais são iguais quando têm o mesmo número.
 */
public class JExtension extends ABaseEntity {

    private String extensionNumber;
    private int elementId;
    private String password;
    private String email;
    private String name;
    private boolean requestVoiceMailPassword;

    public JExtension() {
    }

    /**
     * Builds an extension known only by its number, which is enough to compare it with stored
     * extensions because equality uses the number alone.
     */
    public JExtension(String extensionNumber) {
        this.extensionNumber = extensionNumber;
    }

    public String getExtensionNumber() {
        return extensionNumber;
    }

    /**
     * Changing the number changes equals and hashCode, so an extension that sits in a hash-based
     * set or map should not be renumbered.
     */
    public void setExtensionNumber(String extensionNumber) {
        this.extensionNumber = extensionNumber;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequestVoiceMailPassword() {
        return requestVoiceMailPassword;
    }

    public void setRequestVoiceMailPassword(boolean requestVoiceMailPassword) {
        this.requestVoiceMailPassword = requestVoiceMailPassword;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, and Objects.equals treats two extensions with null
        // numbers as equal.
        if (!(o instanceof JExtension)) {
            return false;
        }
        return Objects.equals(extensionNumber, ((JExtension) o).extensionNumber);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode returns 0 for a null number, which matches equals treating two null
        // numbers as equal.
        return Objects.hashCode(extensionNumber);
    }

    @Override
    public String toString() {
        return "JExtension{" + "id=" + getId() + ", extensionNumber=" + extensionNumber + ", elementId=" + elementId
                + ", email=" + email + ", name=" + name + '}';
    }
}
