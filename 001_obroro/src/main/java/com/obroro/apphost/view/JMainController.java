/*
 * Handles sign-in. A token in the path is validated against the auth service at the GuestCenter
 * connection URL, and a valid token becomes a Spring Security authentication in the current
 * security context. Also serves the login page, which shows whether the PBX web-service client is
 * connected, and the 403 page.
 */
package com.obroro.apphost.view;

import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphostauthclient.EModule;
import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;
import com.obroro.apphostwsclient.JPBXWSClient;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.servlet.ModelAndView;

import retrofit2.Response;

@Controller
public class JMainController {

	@Autowired
	private JPBXWSClient client;
	private static Logger log = LoggerFactory.getLogger(JMainController.class);
	@Autowired
	private JPropertyService propertyService;

	@GetMapping("/{token}/login")
	public ModelAndView teste(@PathVariable String token) {
		try {
			// The token is checked for the GENERAL module. A non-successful response or an
			// IOException sends the user back to /login; success goes to /status.
			Response<JUser> response = authService().validateToken(token, EModule.GENERAL.name());
			if (response.isSuccessful()) {
				JUser user = response.body();
				// Each role's name becomes a granted authority. The credentials are left empty,
				// and the JUser is attached as details so the full user record travels with the
				// authentication.
				List<SimpleGrantedAuthority> authorities = user.getUserRole().stream()
						.map(role -> new SimpleGrantedAuthority(role.name()))
						.collect(Collectors.toList());
				UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(user.getName(), "", authorities);
				auth.setDetails(user);

				SecurityContextHolder.getContext().setAuthentication(auth);
				return new ModelAndView("redirect:/status");
			} else {
				return new ModelAndView("redirect:/login");
			}
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex.getCause());
			return new ModelAndView("redirect:/login");
		}
	}

	@GetMapping("/login")
	public ModelAndView login() {
		ModelAndView mv = new ModelAndView("users/login");
		mv.addObject("wsConnected", client.isConnected());
		return mv;
	}

	@GetMapping({"/403"})
	public String _403() {
		return "403";
	}
	/**
	 * Builds a new JAuthAPI on every call, reading the URL at that moment. Any exception is logged
	 * and null is returned.
	 */
	public JAuthenticationService authService() {
		try{
			return new JAuthAPI(propertyService.getGuestCenterConnectionUrl()).getTokenService();
		} catch(Exception e) {
			log.error(e.getLocalizedMessage());
			return null;
		}
	
	}

}
