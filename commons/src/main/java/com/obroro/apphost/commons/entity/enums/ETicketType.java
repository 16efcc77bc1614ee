/*
 * Names the call directions, plain or transferred, and maps each to a numeric code and to the text
 * each source uses for it: CMNet letters, Portuguese Asterisk words and Flux labels. The static
 * lookups turn one of those texts, or the code, back into a constant and return null when nothing
 * matches. getValue gives the code that is stored through IEnumValue.
 */
package com.obroro.apphost.commons.entity.enums;

import java.util.stream.Stream;

public enum ETicketType implements IEnumValue {

    /**
     * The code and all three abbreviation columns must stay unique per constant, because every
     * lookup uses findAny and would return an arbitrary one of several matches.
     */
    ORIGINATED(1, "O", "SAIDA", "output"),
    RECEIVED(2, "R", "ENTRADA", "input"),
    INTERNAL(3, "I", "INTERNA", "internal"),
    ORIGINATED_TRANSF(4, "OT", "SAIDA_TRANSF", "output-transf"),
    RECEIVED_TRANSF(5, "RT", "ENTRADA_TRANSF", "input-transf"),
    INTERNAL_TRANSF(6, "IT", "INTERNA_TRANSF", "internal-transf"),

		/**
		* Desconhecida
		*/
		UNKNOW(7, "U", "DESCONHECIDA", "unknow");;

	

    /**
     * Codes run from 1 to 7, one per constant.
     */
    private final int		value;
    private final String	cmNetAbbr;
	private final String	asteriskAbbr;
	private final String	fluxAbbr;
	

    /**
     * Arguments follow the constant columns: the code, then the CMNet, Asterisk and Flux texts.
     */
    ETicketType(int value, String cmNetAbbr,String asteriskAbbr, String fluxAbbr) {
		this.value = value;
		this.cmNetAbbr = cmNetAbbr;
		this.asteriskAbbr = asteriskAbbr;
		this.fluxAbbr = fluxAbbr;
    }

    /**
     * Returns null, not an exception, for any code outside 1 to 7.
     */
    public static ETicketType valueOf(int value) {
        return Stream.of(ETicketType.values())
                .filter(e -> e.value == value)
                .findAny()
                .orElse(null);
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Returns the one- or two-letter CMNet code, such as OT for ORIGINATED_TRANSF.
     */
    public String getCmNetAbbr() {
        return cmNetAbbr;
	}
	
	public String getAsteriskAbbr() {
        return asteriskAbbr;
    }

    /**
     * Matches cmNetAbbr case-sensitively, so "o" finds nothing. Unknown or null input returns
     * null.
     */
    public static ETicketType valueOfType(String value) {
        return Stream.of(ETicketType.values())
                .filter(e -> e.cmNetAbbr.equals(value))
                .findAny()
                .orElse(null);
    }
	
	/**
	 * Matches the Portuguese asteriskAbbr, for example "ENTRADA" gives RECEIVED, and returns null
	 * when nothing matches.
	 */
	public static ETicketType valueOfTypeAsterisk(String value) {
        return Stream.of(ETicketType.values())
                .filter(e -> e.asteriskAbbr.equals(value))
                .findAny()
                .orElse(null);
	}
	
	/**
	 * fluxAbbr has no getter and is read only here. "input-transf" gives RECEIVED_TRANSF.
	 */
	public static ETicketType valueOfTypeFlux(String value) {
        return Stream.of(ETicketType.values())
                .filter(e -> e.fluxAbbr.equals(value))
                .findAny()
                .orElse(null);
    }
}
