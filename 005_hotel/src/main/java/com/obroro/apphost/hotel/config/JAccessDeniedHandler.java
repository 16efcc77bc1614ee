/*
 * Handles Spring Security access denials by logging the requested URI with the exception message,
 * then redirecting the browser to the 403 page.
 */
package com.obroro.apphost.hotel.config;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

/**
 * Acesso negado: registra e redireciona para a página /403.
 */
@Component
public class JAccessDeniedHandler implements AccessDeniedHandler {

	private Logger log = Logger.getLogger( JAccessDeniedHandler.class );

	@Override
	public void handle( HttpServletRequest req, HttpServletResponse res, AccessDeniedException ex ) throws IOException {
		log.warn( "Acesso negado a " + req.getRequestURI() + ": " + ex.getMessage() );
		// The context path is prepended so the redirect still works when the application is not
		// deployed at the root.
		res.sendRedirect( req.getContextPath() + "/403" );
	}
}
