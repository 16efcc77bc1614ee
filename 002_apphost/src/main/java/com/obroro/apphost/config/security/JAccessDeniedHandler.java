/*
 * Turns an access refusal into a browser redirect rather than an error response.
 */
package com.obroro.apphost.config.security;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

/**
 * Sends a user without access to the 403 page.
 */
@Component
public class JAccessDeniedHandler implements AccessDeniedHandler {

    @Override
    public void handle(HttpServletRequest req, HttpServletResponse res, AccessDeniedException ex) throws IOException {
        // The context path prefix keeps the target inside the deployed app; for example, /apphost
        // gives /apphost/403. The exception is ignored.
        res.sendRedirect(req.getContextPath() + "/403");
    }
}
