/*
 * Checked exception for received data that cannot be read; the two-argument constructor keeps the
 * underlying parse error as its cause, as JConvertStringsToDateTime does.
 */
package com.obroro.apphost.commons.exceptions;

/**
 * Erro de protocolo: um dado recebido do PMS (datas, por exemplo) não pôde ser interpretado.
 */
public class JProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public JProtocolException(String message) {
        super(message);
    }

    public JProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
