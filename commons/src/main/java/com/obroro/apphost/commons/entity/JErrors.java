/*
 * Validation result with no setters: the flag tells whether the input passed, and the message
 * explains a failure; both are fixed when the object is built.
 */
package com.obroro.apphost.commons.entity;

/**
 * Resultado de uma validação: {@code status} verdadeiro quando válido, senão a mensagem de erro.
 */
public class JErrors {

    private boolean status;
    private String msgError;

    public JErrors(boolean status, String msgError) {
        this.status = status;
        this.msgError = msgError;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMsgError() {
        return msgError;
    }
}
