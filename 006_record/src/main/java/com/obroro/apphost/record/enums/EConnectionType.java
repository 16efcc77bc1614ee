/*
 * Connection kinds, each carrying a string value equal to its constant name.
 */
package com.obroro.apphost.record.enums;

import java.util.stream.Stream;

public enum EConnectionType {
	
	CLIENT("CLIENT"),
	SERVER("SERVER"),
	SIP_TRUNK("SIP_TRUNK");
	
	private final String value;
	
	EConnectionType(String value) {
		this.value = value;
	}

	/**
	 * Matches on name(), not value. A null or unknown name returns null instead of throwing.
	 */
	public static EConnectionType getEnum(String name) {
		return Stream.of(EConnectionType.values()).filter(e -> e.name().equals(name)).findAny().orElse(null);
	}	

}
