/*
 * Sends every successful form login to /status and never uses the page the user first asked for.
 * The redirect goes through Spring's DefaultRedirectStrategy.
 */
package com.obroro.apphost.config.security;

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
    public void onAuthenticationSuccess(HttpServletRequest req, HttpServletResponse res, Authentication authentication)
            throws IOException, ServletException {

        sendRedirect(req, res, "/status");
    }

    /**
     * An IOException from the redirect is logged and swallowed, so onAuthenticationSuccess never
     * throws it even though its signature allows it.
     */
    private void sendRedirect(HttpServletRequest req, HttpServletResponse res, String url){
        try {
            redirectStrategy.sendRedirect(req, res, url);
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
        }
    }
}
