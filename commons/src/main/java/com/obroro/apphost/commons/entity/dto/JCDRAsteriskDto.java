package com.obroro.apphost.commons.entity.dto;

/**
 * CDR de uma chamada do Asterisk enviado ao serviço de CDR: os mesmos campos de {@link JCDRDto}.
 */
public class JCDRAsteriskDto extends JCDRDto {
}
