/*
 * Billing implementation whose tarifa has an empty body, so records stay unchanged.
 */
package com.obroro.apphost.hotel.charging;

import com.obroro.apphost.commons.entity.JCDR;

public class JCMNetBilling implements IPMSBilling {

	@Override
	public void tarifa(JCDR cdr) {
		
	}

	

}
