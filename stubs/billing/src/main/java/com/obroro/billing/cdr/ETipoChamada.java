/*
 * Stand-in for the maker's billing library (com.obroro.billing): kinds of call from a Brazilian
 * line. Desconhecido covers numbers that fit no dialling pattern (extensions, service numbers).
 */
package com.obroro.billing.cdr;

public enum ETipoChamada {
    LocalFixo,
    LocalMovel,
    DDDFixo,
    DDDMovel,
    DDI,
    Desconhecido
}
