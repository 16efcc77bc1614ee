/*
 * Sets up Spring Security for the HTTP API in four tiers. Some paths skip security entirely, some
 * routes are public, three download routes need one of four roles, and every other request must be
 * authenticated. CSRF is disabled. A CORS filter runs before channel processing, and a token
 * filter runs before the username/password filter. The token filter checks each bearer token with
 * the injected authentication service and uses the injected property service to refuse banned
 * users before placing the user in the security context.
 */
package com.obroro.apphost.record.config;

import com.obroro.apphost.record.filter.JCorsFilter;
import com.obroro.apphost.record.services.IPropertyService;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.channel.ChannelProcessingFilter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.filter.GenericFilterBean;

import retrofit2.Response;

/**
 * Websecurity configuration. Configures the WebSecurity e HttpSecrity from
 * Spring Security framework
 */
@Configuration
@EnableWebSecurity
public class JWebSecurityConfig extends WebSecurityConfigurerAdapter {

    @Autowired
    private JAuthenticationService authService;
    @Autowired
    private IPropertyService service;

    @Override
    public void configure(WebSecurity web) throws Exception {
        // Ignored paths bypass the Spring Security filter chain altogether, so neither the CORS
        // filter nor the token filter runs for them.
        web
                .ignoring()
                // allow anonymous resource requests
                .antMatchers(
                        "/api/v1/sse",
                        "/**/v2/api-docs",
                        "/**/configuration/ui",
                        "/**/swagger-resources",
                        "/**/configuration/security",
                        "/swagger-ui.html",
                        "/webjars/**",
                        "/api/v1/recording/{^[\\d]$}/download",
                        "/api/v1/recording/{^[\\d]$}/download-by-email"


                );
    }

    @Override
    protected void configure(HttpSecurity httpSecurity) throws
            Exception {

        // These routes are open to everyone; several also appear in the ignored list and in the
        // token filter's skip list.
        List<String> publicRoutes = Arrays.asList(
                "/api/v1/login",
                "/api/v1/refresh-token",
                "/api/v1/status",
                "/api/v1/sse",
                "/api/v1/recording/{^[\\d]$}/stream",
                "/api/v1/recording/{^[\\d]$}/download",
                "/api/v1/recording/{^[\\d]$}/download-by-email"
        );

        // hasAnyRole matches each of these as a ROLE_-prefixed authority, and the authorities come
        // from the role names set by JWTAuthenticationFilter.
        String[] roles = new String[]{
                "ADMIN",
                "ADVANCED",
                "NORMAL",
                "ROOT"
        };

        // Authorization rules are checked in order and the first match wins, so the public routes
        // and OPTIONS preflight requests must come before the role rule and anyRequest must come
        // last.
        httpSecurity
                .csrf().disable()
                .authorizeRequests()
                // allow anonymous resource requests
                .antMatchers(publicRoutes.toArray(new String[0])).permitAll()
                .antMatchers(HttpMethod.OPTIONS).permitAll()
                // restricted to the listed roles
                .antMatchers(
                        "/**/recording/download",
                        "/**/recording/download-by-email",
                        "/**/send-download-link")
                .hasAnyRole(roles)
                .anyRequest()
                .authenticated()
                .and()
                .addFilterBefore(new JCorsFilter(), ChannelProcessingFilter.class)
                .addFilterBefore(new JWTAuthenticationFilter(), UsernamePasswordAuthenticationFilter.class);
    }

    /**
     * A custom Filter used to validate the token on the authority server.
     */
    private class JWTAuthenticationFilter extends GenericFilterBean {

        /**
         * Authenticates the request when its token validates and its user is not banned. It always
         * continues the chain, so a missing or rejected token leaves the request anonymous, and
         * the authorization rules then refuse it on non-public routes.
         */
        @Override
        public void doFilter(ServletRequest servletRequest,
                             ServletResponse servletResponse,
                             FilterChain filterChain)
                throws IOException, ServletException {

            HttpServletRequest req = (HttpServletRequest) servletRequest;
            String uri = req.getRequestURI();

            // This is a substring test on the whole URI, so any path containing one of these words
            // skips validation. For example, "/api/v1/recording/5/stream" matches "stream".
            if (uri.contains("login") ||
                uri.contains("status") ||
                uri.contains("sse") ||
                uri.contains("stream") ||
                uri.contains("refresh-token") ||
                uri.contains("error")){
                filterChain.doFilter(servletRequest, servletResponse);
                return;
            }

            String token = req.getHeader("Authorization");
            // without a token the request goes on unauthenticated
            if (token == null) {
                filterChain.doFilter(servletRequest, servletResponse);
                return;
            }
            // replaceAll treats its argument as a regex and removes every occurrence, so "Bearer
            // abc" becomes "abc", while a header without the prefix passes through unchanged.
            token = token.replaceAll("Bearer ", "");

            // Each request makes a call to the auth server; isSuccessful is true only for a 2xx
            // reply.
            @SuppressWarnings("unchecked")
            Response<JUser> res = authService.validateToken(token);

            if (res.isSuccessful()) {
                JUser user = res.body();

                // A banned user is never put in the context even with a valid token.
                if (!service.isBannedUser(user)) {
                    // Authenticate the user
                    List<SimpleGrantedAuthority> authorities = user.getUserRole()
                            .stream()
                            .map(r -> new SimpleGrantedAuthority(r.name()))
                            .collect(Collectors.toList());

                    // The JUser is the principal, the credentials are null, and each authority is
                    // the bare role name.
                    Authentication authentication =
                            new UsernamePasswordAuthenticationToken(user, null, authorities);

                    // The authentication is stored in the thread's security context, where the
                    // later authorization checks read it.
                    SecurityContextHolder.getContext().setAuthentication(authentication);
                }
            }

            filterChain.doFilter(servletRequest, servletResponse);
        }
    }
}
