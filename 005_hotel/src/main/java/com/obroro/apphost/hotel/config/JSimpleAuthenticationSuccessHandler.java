/*
 * Handles a successful Spring Security login by sending the browser to the dashboard;
 * onAuthenticationSuccess ignores the Authentication and delegates to sendRedirect, which uses a
 * DefaultRedirectStrategy kept for the life of this singleton component.
 */
package com.obroro.apphost.hotel.config;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class JSimpleAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

	private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
	
	private Logger log = Logger.getLogger( JSimpleAuthenticationSuccessHandler.class );
	
	@Override
	public void onAuthenticationSuccess(HttpServletRequest req, HttpServletResponse res,
                                        Authentication authentication) throws IOException, ServletException {
		
		//Logado com sucesso, redireciona para o dashboard
		sendRedirect( req, res, "/dashboard" );
	}
	
	/**
	 * Redireciona a página para a url solicitada.
	 */
	private void sendRedirect( HttpServletRequest req, HttpServletResponse res, String url ) {
		try {
			// DefaultRedirectStrategy prefixes the context path to a relative URL, so "/dashboard"
			// under context "/hotel" becomes "/hotel/dashboard".
			redirectStrategy.sendRedirect( req, res, url );
		} catch(IOException ex ) {
			// The failure is only logged, so the login still returns normally without a redirect
			// having been sent.
			log.error(ex.getMessage(), ex);
		}
		
	}

}
