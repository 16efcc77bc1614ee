/*
 * Holds the three guest languages, each with a numeric code and one abbreviation per outside
 * system. The two static lookups turn a stored code or a PMS letter back into a constant. The
 * getters hand out the matching abbreviation for each system the language is sent to.
 */
package com.obroro.apphost.commons.entity.enums;

import java.util.stream.Stream;

/**
 * Idiomas do hóspede. O valor numérico é gravado no banco e enviado ao Ision; a abreviação do
 * Asterisk é a pasta de áudios; a abreviação do PMS é o código de uma letra (P, E, S).
 */
public enum ELanguage implements IEnumValue {

    PORTUGUESE(1, "pt_BR", "pt_BR", "pt_BR", "P"),
    ENGLISH(2, "en", "en", "en_US", "E"),
    SPANISH(3, "es", "es", "es_ES", "S");

    /**
     * Numeric code returned by getValue and matched by valueOf(int): for example, 2 gives ENGLISH
     * and 0 gives null.
     */
    private final int value;
    private final String asteriskAbbr;
    private final String displayAbbr;
    /**
     * Unlike the asterisk and display abbreviations, this one always carries a region, so ENGLISH
     * gives en_US here but en in the other two.
     */
    private final String fluxAbbr;
    private final String pmsAbbr;

    ELanguage(int value, String asteriskAbbr, String displayAbbr, String fluxAbbr, String pmsAbbr) {
        this.value = value;
        this.asteriskAbbr = asteriskAbbr;
        this.displayAbbr = displayAbbr;
        this.fluxAbbr = fluxAbbr;
        this.pmsAbbr = pmsAbbr;
    }

    /**
     * Retorna null para um código desconhecido.
     */
    public static ELanguage valueOf(int value) {
        return Stream.of(ELanguage.values())
                .filter(e -> e.value == value)
                .findAny()
                .orElse(null);
    }

    /**
     * Converte o código de uma letra do PMS (P, E, S), sem distinguir maiúsculas. Retorna null
     * para um código desconhecido ou vazio.
     */
    public static ELanguage valueOfPmsAbbr(String abbr) {
        // A null input becomes an empty string, which no constant's letter equals, so null yields
        // null; " e " is trimmed and matches ENGLISH.
        return Stream.of(ELanguage.values())
                .filter(e -> e.pmsAbbr.equalsIgnoreCase(abbr == null ? "" : abbr.trim()))
                .findAny()
                .orElse(null);
    }

    @Override
    public int getValue() {
        return value;
    }

    public String getAsteriskAbbr() {
        return asteriskAbbr;
    }

    public String getDisplayAbbr() {
        return displayAbbr;
    }

    public String getFluxAbbr() {
        return fluxAbbr;
    }

    public String getPmsAbbr() {
        return pmsAbbr;
    }
}
