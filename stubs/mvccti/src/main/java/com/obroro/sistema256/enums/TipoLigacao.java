// Stand-in for the Ision CTI library enum of the same name (only the constants the code uses).
package com.obroro.sistema256.enums;

public enum TipoLigacao {
	TRF, INT, REC, ORIGEN, ORIG_INTERLIG, INT_INTERLIG, ORIG_AUTOMATICA, ORIG_EXT, ORIG_GTS, REC_CAP, REC_PAB, REC_NAT, REC_NENC
}
