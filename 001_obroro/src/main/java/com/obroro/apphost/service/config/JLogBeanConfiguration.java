/*
 * Exposes a JLogUtils bean built from pbx.logs.dir. Startup fails if that property is absent,
 * because the placeholder has no default.
 */
package com.obroro.apphost.service.config;

import com.obroro.apphost.commons.util.JLogUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JLogBeanConfiguration {

	@Value("${pbx.logs.dir}")
	private String dir;

	@Bean
	public JLogUtils getLogUtils() {
		return new JLogUtils(dir);
	}

}
