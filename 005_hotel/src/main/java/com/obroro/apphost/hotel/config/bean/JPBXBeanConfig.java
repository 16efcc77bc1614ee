/*
 * Chooses, from JPropertyService settings, which PMS billing and Asterisk connection
 * implementations the application gets; each choice is made once, when the singleton bean is
 * created, so a settings change takes effect only after a context restart.
 */
package com.obroro.apphost.hotel.config.bean;

import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.hotel.asterisk.IConnectAsterisk;
import com.obroro.apphost.hotel.asterisk.JConnectAsteriskImpl;
import com.obroro.apphost.hotel.asterisk.JNullAsteriskConnection;
import com.obroro.apphost.hotel.charging.IPMSBilling;
import com.obroro.apphost.hotel.charging.JCMNetBilling;
import com.obroro.apphost.hotel.charging.JMicrosBilling;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JPBXBeanConfig {
	
	private Logger log = Logger.getLogger( JPBXBeanConfig.class );

	@Autowired
	private JPropertyService propertyService;

	@Bean
	public IPMSBilling getTarifadorPMS() {
		
		// Only MICROS selects JMicrosBilling; any other value, null included, falls through to
		// JCMNetBilling.
		if(this.propertyService.getPMS() == EPMS.MICROS ) {
			return new JMicrosBilling();
		}else {
			return new JCMNetBilling();
		}
	}
	
	@Bean
	public IConnectAsterisk getManagerEventsAsterisk() {
		if(this.propertyService.isAsteriskEnabled()) {
			return new JConnectAsteriskImpl(); 
		}else {
			// A disabled Asterisk still yields a non-null IConnectAsterisk, so dependents are
			// wired the same way in both cases.
			return new JNullAsteriskConnection(); 
		}
		
	}
			

}
