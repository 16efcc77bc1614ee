// Stand-in for the Ision CTI library enum of the same name (only the constants the code uses).
package com.obroro.sistema256.enums;

public enum TipoNatureza {
	NORMAL
}
