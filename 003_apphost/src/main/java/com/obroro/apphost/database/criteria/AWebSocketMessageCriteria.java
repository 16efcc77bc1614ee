package com.obroro.apphost.database.criteria;

/**
 * Classe contendo constantes que representam os parâmetros de busca relacionados às
 * mensagens WebSocket.
 */
public class AWebSocketMessageCriteria {

    /**
     * Campo {@code sessionId} com valor exatamente igual
     */
    public static final Long SESSION_ID_EQ = 1L;

    /**
     * Campo {@code timestamp} com valor maior que
     */
    public static final Long TIMESTAMP_GT = 2L;

    /**
     * Campo {@code sessionId} com valor diferente
     */
    public static final Long SESSION_ID_NE = 3L;

}
