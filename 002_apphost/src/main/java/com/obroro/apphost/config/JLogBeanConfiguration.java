/*
 * Exposes a JLogUtils bean built from the log directory given by the pms.logs.dir property.
 */
package com.obroro.apphost.config;

import com.obroro.apphost.commons.util.JLogUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JLogBeanConfiguration {

    /**
     * The placeholder gives no default, so this property must be set.
     */
    @Value("${pms.logs.dir}")
    private String dir;

    @Bean
    public JLogUtils getLogUtils() {
        return new JLogUtils(dir);
    }
}
