/*
 * After a successful login, redirects the browser to /status using Spring Security's
 * DefaultRedirectStrategy, which prefixes relative paths with the servlet context path. An
 * IOException from the redirect is logged and not rethrown.
 */
package com.obroro.apphost.service.config;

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
	private Logger log = Logger.getLogger(JSimpleAuthenticationSuccessHandler.class);

	@Override
	public void onAuthenticationSuccess(HttpServletRequest req, HttpServletResponse res, Authentication authentication) throws IOException, ServletException {
		// Every successful authentication lands on the same page, whatever URL the user first
		// requested.
		sendRedirect(req, res, "/status");
	}

	private void sendRedirect(HttpServletRequest req, HttpServletResponse res, String url) {
		try {
			this.redirectStrategy.sendRedirect(req, res, url);
		} catch (IOException ex) {
			// Swallowing the exception here keeps onAuthenticationSuccess from failing the login
			// request, but the response then carries no redirect.
			log.error(ex.getMessage(), ex);
		}
	}

}
