/*
 * Edits buffer settings. GET shows every stored property. POST saves each submitted field that
 * names a property and then sets the three buffer flags explicitly.
 */
package com.obroro.apphost.hotel.view.settings;

import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.database.service.JPropertyService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping( "/settings/buffers" )
public class JBuffersController {

	@Autowired
	private JPropertyService propertyService;

	@GetMapping
	public ModelAndView form() {

		ModelAndView mv = new ModelAndView( "settings/buffers" );
		mv.addAllObjects( propertyService.readAllAsMap() );
		return mv;
	}

	@PostMapping
	public ModelAndView form( HttpServletRequest request, String PMS_BUFFER_ENABLED, String PBX_BUFFER_ENABLED, String TODO_BUFFER_ENABLED ) {

		
		// Fields that match no property name are ignored.
		request.getParameterMap()
			.forEach( ( key, value ) -> {
				EPropertyName name = EPropertyName.getEnum( key );
				if( name != null ) {
					// Uses the first value, or an empty string when none was sent.
					String settingsValue = ( value != null && value.length > 0 ) ? value[0] : "";
					propertyService.save( JProperty.of( name, settingsValue ) );					
				}
			} );
		
		propertyService.save( JProperty.of( EPropertyName.PMS_BUFFER_ENABLED, PMS_BUFFER_ENABLED != null ? PMS_BUFFER_ENABLED : "false" ) );
		propertyService.save( JProperty.of( EPropertyName.PBX_BUFFER_ENABLED, PBX_BUFFER_ENABLED != null ? PBX_BUFFER_ENABLED : "false" ) );
		propertyService.save( JProperty.of( EPropertyName.TODO_BUFFER_ENABLED, TODO_BUFFER_ENABLED != null ? TODO_BUFFER_ENABLED : "false" ) );

		return new ModelAndView( "redirect:/settings/buffers" );
	}
}
