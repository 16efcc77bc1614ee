/*
 * Session timer modes that the VoIP controller resolves from request strings by exact name.
 */
package com.obroro.apphost.record.enums;

public enum ESessionTimer {
	
	NO,
	YES,
	REQUIRED,
	ALWAYS,
	FORCED;

}
