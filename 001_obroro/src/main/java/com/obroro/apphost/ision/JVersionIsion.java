package com.obroro.apphost.ision;

/**
 * Version thresholds checked in check-in/out. From ARM9 upward the name and e-mail fields are
 * sent.
 */
public class JVersionIsion {
	/** Versão ISION ARM9 **/
	public static final Integer VERSION_ISION_ARM9 = 1409;
	/** Versão ISION SAMA5 **/
	public static final Integer VERSION_ISION_SAMA5 = 2003;
	
}
