/*
 * Lets the signed-in user change their own password through the authentication service. GET reuses
 * the users/form view with the current user. POST copies only the submitted password onto that
 * user and redirects back with a flash flag that reports the outcome.
 */
package com.obroro.apphost.hotel.view.settings;

import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import retrofit2.Response;

@Controller
@RequestMapping( "/settings/update-password" )
public class JUpdatePasswordController {

	private Logger log = Logger.getLogger( JUpdatePasswordController.class );

	@Autowired
	private JAuthenticationService authService;

	@GetMapping
	public ModelAndView form() {

		ModelAndView mv = new ModelAndView("users/form");
		JUser user = getLoggedUser();
		mv.addObject("user", user );
		return mv;
	}

	@PostMapping
	public ModelAndView form( JUser user, RedirectAttributes attrs ) {

		ModelAndView mv= new ModelAndView( "redirect:/settings/update-password" );
		JUser logged = getLoggedUser();
		// Other submitted user fields are ignored; the update sends the signed-in user's record
		// with only the password replaced.
		logged.setPassword( user.getPassword() );
		try {
			Response<ResponseBody> res = authService.updateUser( logged );
			// A non-successful HTTP status and an IOException both set the flag to false.
			if( res.isSuccessful() ) {
				attrs.addFlashAttribute( "updatePasswordSucess", true );
			} else {
				attrs.addFlashAttribute( "updatePasswordSucess", false );
			}
		} catch( IOException ex ) {
			log.error( ex );
			attrs.addFlashAttribute( "updatePasswordSucess", false );
		}
		return mv;
	}

	private JUser getLoggedUser() {

		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		// Expects the authentication to hold a JUser as its details; any other type makes this
		// cast throw ClassCastException.
		return ( JUser ) auth.getDetails();
	}
}
