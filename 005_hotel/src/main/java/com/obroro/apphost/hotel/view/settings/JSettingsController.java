/*
 * Edits connection settings. GET shows every stored property. POST saves each submitted field that
 * names a property, defaults the Asterisk flag, and then passes the SIP port to the firewall
 * utility.
 */
package com.obroro.apphost.hotel.view.settings;

import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.commons.util.JFirewallUtil;
import com.obroro.apphost.database.service.JPropertyService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping( "/settings/connections" )
public class JSettingsController {

	@Autowired
	private JPropertyService propertyService;

	@GetMapping
	public ModelAndView form() {

		ModelAndView mv = new ModelAndView( "settings/connections" );
		mv.addAllObjects( propertyService.readAllAsMap() );
		return mv;
	}

	@PostMapping
	public ModelAndView form( HttpServletRequest request, String ASTERISK_ENABLED, String ASTERISK_NAT ) {

		request.getParameterMap()
			.forEach( ( key, value ) -> {
				EPropertyName name = EPropertyName.getEnum( key );
				if( name != null ) {
					// Only the first value of each field is stored.
					String settingsValue = ( value != null && value.length > 0 ) ? value[0] : "";
					propertyService.save( JProperty.of( name, settingsValue ) );
				}
			} );

		// An unchecked ASTERISK_ENABLED box is missing from the request, so it is stored as
		// "false".
		propertyService.save( JProperty.of( EPropertyName.ASTERISK_ENABLED, ASTERISK_ENABLED != null ? ASTERISK_ENABLED : "false" ) );
		// The port is read after the saves, so a SIP port submitted in this request is the one
		// passed to freeTCPPort.
		JFirewallUtil.freeTCPPort( propertyService.getSIPPort() );
		return new ModelAndView( "redirect:/settings/connections" );
	}
}
