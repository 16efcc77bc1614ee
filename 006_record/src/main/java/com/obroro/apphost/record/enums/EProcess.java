/*
 * Declares no constants, so only null can hold this type.
 */
package com.obroro.apphost.record.enums;

public enum EProcess {
	;
}
