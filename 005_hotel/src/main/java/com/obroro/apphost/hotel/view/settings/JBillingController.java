/*
 * Edits billing settings and per-group call costs, and looks up city names for numbers. GET loads
 * every property plus the country groups with their countries. POST sends each submitted field
 * either to a property or, when the key has the GROUP_ID__ prefix, to a group cost, and then
 * refreshes the billing component's own number.
 */
package com.obroro.apphost.hotel.view.settings;

import com.obroro.apphost.commons.entity.JCountryGroup;
import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.database.service.JCountryGroupService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.billing.cdr.JBilling;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping( "/settings/billing" )
public class JBillingController {

	@Autowired
	private JPropertyService propertyService;

	@Autowired
	private JCountryGroupService countryGroupService;
	
	@Autowired
	private JBilling billing;

	@GetMapping
	public ModelAndView form() {

		ModelAndView mv = new ModelAndView( "settings/billing" );
		List<JCountryGroup> groups = countryGroupService.readAllWithCountries();
		mv.addAllObjects( propertyService.readAllAsMap() );
		mv.addObject( "groups", groups );
		return mv;
	}

	@PostMapping
	public ModelAndView form( HttpServletRequest request ) {

		request.getParameterMap()
			.forEach( ( key, value ) -> {
				EPropertyName name = EPropertyName.getEnum( key );
				// Only the first value of a multi-valued field is used; a field with no values
				// saves an empty string.
				String settingsValue = ( value != null && value.length > 0 ) ? value[0] : "";
				if( name != null ) {
					propertyService.save( JProperty.of( name, settingsValue ) );
				}
				else if( key.startsWith( "GROUP_ID__" ) ) {
					Long groupId = Long.valueOf( key.substring( "GROUP_ID__".length() ) );
					countryGroupService.updateCostById( settingsValue, groupId );
				}
			} );
		// Runs after the loop, so the billing component gets a base number submitted in this same
		// request.
		billing.setMyPhoneNumber( propertyService.getBaseNumber() );
		return new ModelAndView( "redirect:/settings/billing" );
	}

	@GetMapping( "/city" )
	@ResponseBody
	public String getCity( @RequestParam( required = true ) String number )
	{
		return billing.getCityName( number );
	}
}
