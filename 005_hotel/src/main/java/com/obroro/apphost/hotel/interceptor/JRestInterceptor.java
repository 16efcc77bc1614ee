/*
 * Adds a post-handle hook for requests under /api/, registered by JWebMvcConfig; its postHandle
 * leaves the response and model unchanged, so API responses skip the layout wrapping.
 */
package com.obroro.apphost.hotel.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class JRestInterceptor extends HandlerInterceptorAdapter{
		
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        
    }

	
}
