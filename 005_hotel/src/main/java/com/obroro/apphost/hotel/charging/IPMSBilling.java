/*
 * Declares tarifa, the single operation billing implementations apply to a call record.
 */
package com.obroro.apphost.hotel.charging;

import com.obroro.apphost.commons.entity.JCDR;

public interface IPMSBilling {
	public void tarifa(JCDR cdr);
}
