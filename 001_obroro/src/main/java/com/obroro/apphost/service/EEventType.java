/*
 * Direction of a logged integration event; each constant's toString gives a Portuguese label,
 * while name() stays SENT or RECEIVED for queries.
 */
package com.obroro.apphost.service;

/**
 * Enum para o tipo do evento
 */
public enum EEventType
{
	SENT
        {
            @Override
            public String toString()
            {
		return "Enviado";
            }
        },
	RECEIVED
        {
            @Override
            public String toString()
            {
		return "Recebido";
            }
        };
}
