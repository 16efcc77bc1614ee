/*
 * Builds the single JBilling bean from the classpath file cnl.dat and sets its own phone number to
 * the property's base number taken from JPropertyService.
 */
package com.obroro.apphost.hotel.config.bean;

import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.billing.cdr.JBilling;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

@Configuration
public class JBillingConfig {

	@Autowired
	private JPropertyService propertyService;
	
	@Value("classpath:cnl.dat")
	private Resource cnlResource;
	
	@Bean
	public JBilling getBilling() {
		JBilling bill;
		try {
			bill = new JBilling(cnlResource.getInputStream());
			bill.setMyPhoneNumber( propertyService.getBaseNumber());
		} catch (Exception e) {
			// Any failure, such as a missing cnl.dat or a failing property lookup, is rethrown
			// unchecked so bean creation, and with it context startup, fails.
			throw new RuntimeException( e );
		}
		
		return bill;
	}
}
