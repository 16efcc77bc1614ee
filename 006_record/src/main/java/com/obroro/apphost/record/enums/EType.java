/*
 * Route kinds. The VoIP controller stores and lists its routes as VOIP.
 */
package com.obroro.apphost.record.enums;

public enum EType {
	
	PBX_IN,
	CHIPWAY,
	GATEWAY,
	CONVERTE,
	PBX,
	SIP_TRANSPORT,
	VOIP, 
	SIP_TRUNK;

}
