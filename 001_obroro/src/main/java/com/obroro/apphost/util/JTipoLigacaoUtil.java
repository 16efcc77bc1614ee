/*
 * Converts call types into ticket types and builds the letter attribute string stored with a CDR.
 */
package com.obroro.apphost.util;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.sistema256.enums.TipoLigacao;

public class JTipoLigacaoUtil {
	
	public static ETicketType parseToTicketType(TipoLigacao tipo) {
		// The checks run in order. Any name containing REC is received, a name containing ORIG or
		// TRF is originated, and only exact INT is internal. So INT_INTERLIG matches no branch and
		// yields null.
		if(tipo.name().contains("REC")) {
			return ETicketType.RECEIVED;
		}
		else if(tipo.name().contains("ORIG") || (tipo == TipoLigacao.TRF) ) {
			return ETicketType.ORIGINATED;
		}
		else if(tipo == TipoLigacao.INT) {
			return ETicketType.INTERNAL;
		}
		else {
			return null;
		}
		
	}
	
	public static String parseAttibutes(TipoLigacao callType, JCDR cdr) {
		String attributes = "";
		// The "A" prefix needs both a non-empty call password and one of three types. For example,
		// ORIG_INTERLIG with a password gives "AL", while ORIG_AUTOMATICA gives "A" on its own.
		if( (cdr.getPasswordCall() != null && !cdr.getPasswordCall().isEmpty()) 
				&& ( (callType == TipoLigacao.ORIG_INTERLIG) || (callType == TipoLigacao.INT_INTERLIG)  || (callType ==  TipoLigacao.REC_CAP) )
			) {
			attributes += "A";
		}
		
		if((callType == TipoLigacao.ORIG_INTERLIG) || (callType == TipoLigacao.INT_INTERLIG)) {
			attributes += "L";
		}
		else if(callType == TipoLigacao.ORIG_AUTOMATICA) {
			attributes += "A";
		}
		else if(callType == TipoLigacao.REC_CAP) {
			attributes += "C";
		}
		else if(callType == TipoLigacao.REC_PAB) {
			attributes += "X";
		}
		else if(callType == TipoLigacao.REC_NAT) {
			attributes += "U";
		}
		else if(callType == TipoLigacao.REC_NENC) {
			attributes += "F";
		}
		else if(callType == TipoLigacao.ORIG_EXT) {
			attributes += "E";
		}
		else if(callType == TipoLigacao.ORIG_GTS) {
			attributes += "G";
		}

		// Types with no letter return null rather than an empty string.
		if(attributes.isEmpty()) {
			 return null;
		}
		return attributes;
	}
}
