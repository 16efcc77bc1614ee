/*
 * Publishes a JLogUtils bean built from the guestcenter.logs.dir property, which Spring injects
 * into the field before getLogUtils is called.
 */
package com.obroro.apphost.hotel.config.bean;

import com.obroro.apphost.commons.util.JLogUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JLogBeanConfiguration {
	
	@Value( "${guestcenter.logs.dir}" )
	private String dir;

	@Bean
	public JLogUtils getLogUtils() {
		return new JLogUtils( dir );
	}
}
