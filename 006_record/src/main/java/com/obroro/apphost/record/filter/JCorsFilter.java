/*
 * Adds CORS headers to every response before the rest of the filter chain runs. A browser
 * preflight (OPTIONS) is answered 200 here and goes no further down the chain. Every other request
 * continues with the headers already set.
 */
package com.obroro.apphost.record.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpMethod;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Lets the web front-end, served from another origin, call the API: answers the CORS headers and
 * ends preflight requests here.
 */
public class JCorsFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String origin = request.getHeader("Origin");
        // Echoes the caller's Origin, so credentialed browser requests from that origin are
        // accepted; without an Origin header, "*" is sent.
        response.setHeader("Access-Control-Allow-Origin", origin != null ? origin : "*");
        // Tells caches that the answer depends on Origin, since the allowed origin changes per
        // caller.
        response.setHeader("Vary", "Origin");
        response.setHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
        response.setHeader("Access-Control-Allow-Headers", "Authorization, Content-Type, Range");
        // Without this list, browser scripts could not read these headers, which the ranged and
        // named downloads send.
        response.setHeader("Access-Control-Expose-Headers", "Content-Range, Content-Disposition, Content-Length");
        response.setHeader("Access-Control-Max-Age", "3600");
        // Returning here skips the chain, so a preflight never reaches the filters or handlers
        // after this one.
        if (HttpMethod.OPTIONS.matches(request.getMethod())) {
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }
        chain.doFilter(request, response);
    }

}
