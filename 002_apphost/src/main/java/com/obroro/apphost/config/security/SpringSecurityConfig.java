/*
 * Secures the web app: API, image and login paths are open, and everything else needs a user who
 * signed in through the form at /login. Credentials are checked first against a local admin
 * account, whose password hash is kept in settings, and then against the remote authentication
 * service. When the admin email logs in successfully through the remote service, the stored hash
 * is refreshed. Either way, the result becomes a username/password token that carries the JUser as
 * details and its roles as authorities.
 */
package com.obroro.apphost.config.security;

import com.obroro.apphost.commons.util.JPasswordUtils;
import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.settings.api.services.ISettingsService;
import com.obroro.apphostauthclient.EModule;
import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JLogin;
import com.obroro.apphostauthclient.JLoginResponse;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.web.access.AccessDeniedHandler;

import retrofit2.Response;

@Configuration
public class SpringSecurityConfig extends WebSecurityConfigurerAdapter {
	private final Logger log = LoggerFactory.getLogger(SpringSecurityConfig.class);

	@Autowired
	private AccessDeniedHandler accessDeniedHandler;

	@Autowired
	private JSimpleAuthenticationSuccessHandler successHandler;

	@Autowired
	private ISettingsService settingsService;

	@Override
	protected void configure(HttpSecurity http) throws Exception {

		// CSRF checks are off, so POST and DELETE calls to the open API paths need no token. The
		// permitAll patterns must stay ahead of anyRequest().authenticated(), which has to come
		// last.
		http.csrf().disable()
			.authorizeRequests()
			.antMatchers("/**/api/**", "/img/**", "/**/login").permitAll().anyRequest().authenticated()
				.and()
			.formLogin()
				.loginPage("/login")
				.successHandler(successHandler)
				.permitAll()
				.and()
			.logout()
				.permitAll()
				.and()
			.exceptionHandling()
			.accessDeniedHandler(accessDeniedHandler);
	}

	/**
	 * Spring calls this with the builder while it sets up authentication, and it registers the
	 * provider defined below.
	 */
	@Autowired
	public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
		auth.authenticationProvider(new AuthenticationProvider() {
			@Override
			public Authentication authenticate(Authentication auth) throws AuthenticationException {
				// The module is always GENERAL, and the same JLogin serves both the local admin
				// check and the remote call.
				JLogin login = new JLogin(auth.getName(), auth.getCredentials().toString(), EModule.GENERAL.name());
				JUser admin = loginAdmin(login);

				// A local admin match skips the remote service entirely, so the admin can log in
				// without reaching it.
				if (admin != null)
					return getAuthToken(admin);

				try {
					Response<JLoginResponse> res = authService().login(login);

					// A non-2xx reply and an empty body both count as wrong credentials.
					if (!res.isSuccessful() || res.body() == null) {
						throw new BadCredentialsException("External system authentication failed");
					}

					JUser serverUser = res.body().getUser();

					// Keeps the stored admin hash in step with the password the remote system just
					// accepted, so later admin logins can succeed locally through loginAdmin.
					if (isAdmin(auth.getName())) {
						settingsService.updateOrInsert(JSettings.of(ESettingsKey.ADMIN_PASSWORD,
								JPasswordUtils.hashPassword(auth.getCredentials().toString())));
					}

					return getAuthToken(serverUser);

				} catch (IOException ex) {
					// I/O failures from the remote call are reported as bad credentials, not as a
					// service error.
					throw new BadCredentialsException("External system authentication failed");
				}

			}

			@Override
			public boolean supports(Class<?> auth) {
				// This is an exact class match, so subclasses of
				// UsernamePasswordAuthenticationToken are not handled by this provider.
				return auth.equals(UsernamePasswordAuthenticationToken.class);
			}
		});
	}

	/**
	 * The principal is the user's name and the credentials are its password. The whole JUser is
	 * kept as details for code that reads the authentication later.
	 */
	private Authentication getAuthToken(JUser user) {
		UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(user.getName(),
				user.getPassword(), getAuthorities(user));
		token.setDetails(user);

		return token;
	}

	private List<SimpleGrantedAuthority> getAuthorities(JUser user) {

		List<SimpleGrantedAuthority> authorities = user.getUserRole().stream()
				.map(role -> new SimpleGrantedAuthority(role.name())).collect(Collectors.toList());

		// Only the first role is checked, and case is ignored. A list that starts with
		// ROLE_NO_ACCESS is rejected even when other roles follow, while one that holds it further
		// down passes.
		if (authorities.get(0).getAuthority().equalsIgnoreCase("ROLE_NO_ACCESS"))
			throw new BadCredentialsException("Esse usuário não tem permissão para acessar essa página.");

		return authorities;
	}

	private boolean isAdmin(String userEmail) {
		return JUser.ADMIN_USER.getEmail().equals(userEmail);
	}

	/**
	 * Returns the shared ADMIN_USER only when the login equals its email and the password matches
	 * the hash stored as the admin password setting; otherwise it returns null.
	 */
	private JUser loginAdmin(JLogin login) {
		if (JUser.ADMIN_USER.getEmail().equals(login.getLogin())
				&& JPasswordUtils.checkPassword(login.getPassword(), settingsService.getAdminPassword()))
			return JUser.ADMIN_USER;

		return null;
	}

	/**
	 * Builds a new client against the app host URL on every call. Any exception is logged and null
	 * is returned.
	 */
	public JAuthenticationService authService(){
		try {
			return  new JAuthAPI(settingsService.getAppHostUrl()).getTokenService();
		} catch (Exception e) {
			log.error("", e);
			return null;
		}
	}
}
