/*
 * Lists the privilege levels sent to the exchange, each with the fixed integer that is placed on
 * the wire.
 */
package com.obroro.apphost.ision;

import java.util.stream.Stream;

public enum EExtensionPrivilege {
	
	PRIVILEGED(1),
	SEMI_PRIVILEGED(2),
	RESTRICTED(3),
	SEMI_RESTRICTED(4);
	
	private final int value;
	
	private EExtensionPrivilege(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * This is an instance method that does a linear scan over the constants. It returns null when
	 * no constant carries the given number, for example 5.
	 */
	public EExtensionPrivilege valueOf(int value) {
		return Stream.of(EExtensionPrivilege.values())
				.filter(f -> f.getValue() == value)
				.findAny()
				.orElse(null);
	}
	
}
