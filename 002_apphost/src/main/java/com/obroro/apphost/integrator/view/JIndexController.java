/*
 * Sends the site root to the status page with a redirect.
 */
package com.obroro.apphost.integrator.view;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class JIndexController {
	
	@GetMapping("/")
	public ModelAndView index() {
		return new ModelAndView("redirect:/status");
	}

}
