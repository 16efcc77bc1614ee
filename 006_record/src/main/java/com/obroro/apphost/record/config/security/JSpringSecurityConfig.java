/*
 * Configures Spring Security for the recording API. Swagger paths bypass security entirely, a
 * fixed set of GET and POST endpoints and every OPTIONS request are open, two download endpoints
 * need specific roles, and everything else needs any authenticated caller. Authentication comes
 * from the Authorization header, which a custom filter first looks up as a public access token and
 * otherwise sends to the remote authentication service. A CORS filter runs at the front of the
 * chain, and a trace logger runs after authentication to record method, URL, principal, status and
 * duration.
 */
package com.obroro.apphost.record.config.security;

import com.obroro.apphost.record.entity.JPublicAccessToken;
import com.obroro.apphost.record.filter.JCorsFilter;
import com.obroro.apphost.record.services.IPropertyService;
import com.obroro.apphost.record.services.IPublicAccessTokenService;
import com.obroro.apphostauthclient.EModule;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.BadCredentialsException;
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
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.web.filter.GenericFilterBean;
import org.springframework.web.filter.OncePerRequestFilter;

import retrofit2.Response;

@Configuration
@EnableWebSecurity
public class JSpringSecurityConfig extends WebSecurityConfigurerAdapter {

	private static final Logger LOGGER = LoggerFactory.getLogger(JSpringSecurityConfig.class);

	@Autowired
	private JAuthenticationService authService;

	@Autowired
	private IPublicAccessTokenService publicAccessTokenService;

	@Autowired
	private IPropertyService propertyService;

	@Override
	public void configure(WebSecurity web) throws Exception {
		web.ignoring().antMatchers("/v2/api-docs",                 // swagger
                "/configuration/ui",           // swagger-ui
                "/swagger-resources/**",       // swagger-ui
                "/configuration/security",     // swagger-ui
                "/swagger-ui.html",            // swagger-ui
                "/webjars/**"                  // swagger-ui webjars
        );
	}

	@Override
	protected void configure(final HttpSecurity httpSecurity) throws Exception {
		// CSRF protection is off, so requests authenticate by header alone. Rules are matched in
		// order, so a permitAll entry wins over a later role rule: GET recording/42/stream is
		// open, while GET recording/42/download needs one of four roles. hasAnyRole adds the ROLE_
		// prefix, so TOKEN matches the ROLE_TOKEN authority.
		httpSecurity.csrf().disable()
				.authorizeRequests()
				.antMatchers(HttpMethod.GET,
						"/api/v1/status",
						"/api/v1/process/subscribe",
						"/api/v1/processes",
						"/api/v1/recording/{[\\d]+}/stream",
						"/api/v1/recording/{[\\d]+}/download/{.+}"
				).permitAll()		
				.antMatchers(HttpMethod.POST,
						"/api/v1/login",
						"/api/v1/refresh-token",
					    "/api/v1/log/{packageName:.+}"
							).permitAll()
				.antMatchers(HttpMethod.OPTIONS).permitAll()

				.antMatchers(HttpMethod.GET, "/api/v1/recording/{[\\d]+}/download").hasAnyRole("ADMIN", "ADVANCED", "NORMAL", "TOKEN")
				.antMatchers(HttpMethod.POST, "/api/v1/{[\\d]+}/send-download-link").hasAnyRole("ADMIN", "ADVANCED", "NORMAL")

				.anyRequest().authenticated().and()
				.addFilterBefore(new JCorsFilter(), ChannelProcessingFilter.class)
				.addFilterBefore(new JWTAuthenticationFilter(), UsernamePasswordAuthenticationFilter.class)
				.addFilterAfter(new JRequestLogger(), AbstractPreAuthenticatedProcessingFilter.class);
	}

	/**
	 * Builds the authentication for each request from the Authorization header. It rejects a
	 * request itself only for ROLE_NO_ACCESS and leaves the authorizeRequests rules to deny
	 * requests it left unauthenticated.
	 */
	private class JWTAuthenticationFilter extends GenericFilterBean {

		@Override
		public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
				throws IOException, ServletException {
			
			// Clears any authentication left on this thread, so that only this request's header
			// decides who the caller is.
			SecurityContextHolder.getContext().setAuthentication(null);
			
			HttpServletRequest req = (HttpServletRequest) servletRequest;
			HttpServletResponse res = (HttpServletResponse) servletResponse;

			// Strips the context path and the slash after it: context /rec with URI
			// /rec/api/v1/status gives api/v1/status.
			String targetURL = req.getRequestURI().substring(req.getContextPath().length() + 1);
			// Paths outside api/v1/ skip token handling and go straight down the chain.
			if (!isStaticResource(targetURL)) {

				if(!targetURL.startsWith("api/v1/")) {
					res.setStatus(HttpStatus.NOT_FOUND.value());
					return;
				}

				String token = req.getHeader("Authorization");

				// A missing or empty header leaves the request unauthenticated, which is enough
				// for the permitAll endpoints.
				if (token != null && !token.isEmpty()) {

					// Remove the "Bearer " prefix
					token = token.replaceAll("Bearer ", "");

					Optional<JPublicAccessToken> find = publicAccessTokenService.findByValue(token);
					// A stored public token is accepted if it is visible, or, when it is not
					// visible, while its expiration date is still in the future. It then gets the
					// single authority ROLE_TOKEN, which passes the GET download rule and any
					// endpoint that only requires authentication.
					if(find.isPresent() && (find.get().getVisible() || find.get().getExpirationDate().after(new Date()))) {

						List<SimpleGrantedAuthority> authorities = new ArrayList<>();
						authorities.add(new SimpleGrantedAuthority("ROLE_TOKEN"));
						
						// The principal is the token's name, a String, so the request logger
						// records these calls as anonymousUser.
						Authentication authentication = new UsernamePasswordAuthenticationToken(
								find.get().getName(),
							    null, authorities);

						SecurityContextHolder.getContext().setAuthentication(authentication);
						
					}else {
						// Any other value, including an expired hidden public token, goes to the
						// remote authentication service for the ULTRA_REC module. Retrofit's
						// body() is null on a non-success response, which leaves the request
						// unauthenticated.
						Response<JUser> auth = authService.validateToken(token, EModule.ULTRA_REC.name());
						JUser user = auth.body();
						// A user is accepted only with at least one role and only when
						// propertyService does not report them as banned.
						if(user != null && user.getUserRole() != null && !user.getUserRole().isEmpty()
								&& !propertyService.isBannedUser(user)) {

							// Role enum names become authorities unchanged, so they carry the
							// ROLE_ prefix that hasAnyRole and the NO_ACCESS check expect.
							List<SimpleGrantedAuthority> authorities = user.getUserRole().stream()
									.map(role -> new SimpleGrantedAuthority(role.name()))
									.collect(Collectors.toList());

							// Only the first role is compared. A list starting with ROLE_NO_ACCESS
							// makes the filter throw, which ends the request here instead of
							// passing it on.
							if(authorities.get(0).getAuthority().equalsIgnoreCase("ROLE_NO_ACCESS")){
								throw new BadCredentialsException("Esse usuário não tem permissão para acessar essa página.");
							}

							// The JUser object itself is the principal, which lets the request
							// logger read its username.
							Authentication authentication = new UsernamePasswordAuthenticationToken(
									user,
							        null, authorities);

							SecurityContextHolder.getContext().setAuthentication(authentication);
						}
					}
				}

			}
			
			// Every request that did not return or throw continues down the chain, authenticated
			// or not.
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}

	/**
	 * Treats every path outside the api/v1/ prefix as static: index.html gives true and
	 * api/v1/status gives false.
	 */
	private boolean isStaticResource(String url) {
		if(!url.startsWith("api/v1/")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs once per request, after authentication, and writes one trace line after the rest of the
	 * chain finishes, so the status and elapsed time are final.
	 */
	private class JRequestLogger extends OncePerRequestFilter {

		@Override
		protected void doFilterInternal(HttpServletRequest request,
		                                HttpServletResponse response,
		                                FilterChain filterChain) throws ServletException, IOException {

			// startTime % 10000 keeps the last four digits of the millisecond clock as a short tag
			// in the log line; a reading ending in 12345 gives 2345.
			long startTime = System.currentTimeMillis();

			HttpServletRequest wrappedRequest = request;

			HttpServletResponse wrappedResponse = response;

			// continue forward
			filterChain.doFilter(wrappedRequest, wrappedResponse);

			// ======= START Build log entry ======
			StringBuffer reqInfo = new StringBuffer().append("[").append(startTime % 10000).append("] ")
					.append(request.getMethod()).append(" ").append(request.getRequestURL());

			String queryString = request.getQueryString();
			if (queryString != null) {
				reqInfo.append("?").append(queryString);
			}

			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			String      username = "anonymousUser";
			// Compares the exact class, so public-token principals, which are Strings, and
			// anonymous principals are all logged as anonymousUser.
			if (auth != null && auth.getPrincipal().getClass() == JUser.class) {
				JUser user = (JUser) auth.getPrincipal();
				username = user.getUsername();
			}
			reqInfo.append(", principalName=").append(username);

			long duration = System.currentTimeMillis() - startTime;
			// The line reaches the log only when TRACE is enabled for this class's logger.
			LOGGER.trace(reqInfo + ": returned status=" + response.getStatus() + " in " + duration + "ms");
			// ======= END Build log entry ======
		}
	}
}
