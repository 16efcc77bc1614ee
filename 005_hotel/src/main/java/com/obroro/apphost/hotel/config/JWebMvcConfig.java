/*
 * Registers the two MVC interceptors with path rules that split every request: page requests get
 * the injected Thymeleaf layout interceptor, and requests under /api/ get a JRestInterceptor.
 */
package com.obroro.apphost.hotel.config;

import com.obroro.apphost.hotel.interceptor.JRestInterceptor;
import com.obroro.apphost.hotel.interceptor.JThymeleafLayoutInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class JWebMvcConfig extends WebMvcConfigurerAdapter {

    @Autowired
    private JThymeleafLayoutInterceptor interceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry)
    {
        registry.addInterceptor( interceptor )
        .excludePathPatterns("/api/**");

        // Created with new rather than injected, so this instance is not a Spring bean and
        // receives no injection.
        registry.addInterceptor( new JRestInterceptor() ).addPathPatterns("/api/**");

    }
    
}
