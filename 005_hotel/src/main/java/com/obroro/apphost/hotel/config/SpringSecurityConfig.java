/*
 * Protects the web app with Spring Security. configure opens a few URL patterns, requires login
 * for everything else through a custom login page and success handler, and sends access denials to
 * an injected handler. configureGlobal registers an inline AuthenticationProvider that checks
 * credentials against a remote authentication service through a Retrofit call and turns the
 * returned user's roles into granted authorities. Every failure, including I/O errors, surfaces as
 * BadCredentialsException, so form login treats it as a failed attempt.
 */
package com.obroro.apphost.hotel.config;

import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JLogin;
import com.obroro.apphostauthclient.JLoginResponse;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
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

    private Logger log = Logger.getLogger(SpringSecurityConfig.class);

    @Autowired
    private AccessDeniedHandler accessDeniedHandler;

    @Autowired
    private JSimpleAuthenticationSuccessHandler successHandler;

    @Autowired
    private JAuthenticationService authService;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // CSRF checks are off for all requests. The open patterns are matched before anyRequest,
        // so API paths, images, password recovery, apphostWS and any path ending in login skip
        // authentication, while every other URL needs a logged-in user.
        http.csrf().disable()
                .authorizeRequests()
                .antMatchers("/**/api/**",
                        "/img/**",
                        "/password-recovery",
                        "/apphostWS/**",
                        "/**/login")
                .permitAll()

                .anyRequest()
                .authenticated()

                .and()
                .formLogin()
                .loginPage("/login")
                .successHandler(successHandler)
                .permitAll()
                
                .and()
                .logout()
                .permitAll()
                
                .and()
                .exceptionHandling().accessDeniedHandler(accessDeniedHandler);
    }

    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {

        auth
                .authenticationProvider(new AuthenticationProvider() {
                    @Override
                    public Authentication authenticate(Authentication auth) throws AuthenticationException {

                        String username = auth.getName();
                        // The typed password is kept and later stored as the credentials of the
                        // returned token.
                        String password = auth.getCredentials().toString();

                        try {
                            // These two usernames are refused before the service is contacted, so
                            // they never log in here even with valid remote credentials; the
                            // exception is not caught below and propagates unchanged.
                            if(username.equals("admin@company.example") || username.equals("admin")) {
                                throw new BadCredentialsException("Usuário admin não tem permissão para acessar o sistema.");
                            }
                                
                            // A synchronous call. A non-2xx reply comes back as a Response whose
                            // isSuccessful is false, while transport problems throw IOException.
                            Response<JLoginResponse> res = authService.login(
                                    new JLogin(username, password)
                            );

                            log.info("LOGIN RESPONSE CODE: " + res.code());

                            if (res.isSuccessful()) {
                                // Each role's name() becomes one authority string, so a user with
                                // two roles gets two SimpleGrantedAuthority entries.
                                JUser user = res.body().getUser();

                                //recupera a lista de roles
                                List<SimpleGrantedAuthority> authorities = user.getUserRole().stream()
                                        .map(r -> new SimpleGrantedAuthority(r.name()))
                                        .collect(Collectors.toList());

                                //objeto que ficará registrado na sessão
                                UsernamePasswordAuthenticationToken token
                                        = new UsernamePasswordAuthenticationToken(user.getName(), password, authorities);
                                
                                //coloca o user nos detalhes do token
                                token.setDetails(user);
                                // A token built with an authorities list is already marked
                                // authenticated. Its principal is the name returned by the
                                // service, not the username that was typed.
                                return token;
                            } else {
                                // Every unsuccessful status, such as wrong credentials, maps to
                                // this same message.
                                throw new BadCredentialsException("Usuário ou senha inválidos!");
                            }
                        } catch (IOException ex) {
                            // The I/O error is logged and rethrown as BadCredentialsException, so
                            // the login page reports a failed login instead of an unhandled error.
                            log.error("", ex);
                            if (ex.getLocalizedMessage().contains("Host unreachable")) {
                                throw new BadCredentialsException("Não foi possível realizar login, sem comunicação com serviço de autenticação de usuários! ");
                            } else {
                                throw new BadCredentialsException("Falha com sistema de autenticação de usuários, " + ex.getLocalizedMessage());
                            }
                        }
                    }

                    //Aceita apenas UsernamePasswordAuthenticationToken
                    @Override
                    public boolean supports(Class<?> auth) {
                        // Only an exact class match is accepted, so subclasses of
                        // UsernamePasswordAuthenticationToken are not handled by this provider.
                        return auth.equals(UsernamePasswordAuthenticationToken.class);
                    }

                });
    }

}
