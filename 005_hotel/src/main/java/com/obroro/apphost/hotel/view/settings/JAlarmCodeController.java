/*
 * Shows and saves the alarm code setting. GET fills the view with every stored property. POST
 * saves the submitted code and then renders the same view directly instead of redirecting.
 */
package com.obroro.apphost.hotel.view.settings;

import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.database.service.JPropertyService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller class. Manages the view for the alarm code setting.
 */
@Controller
@RequestMapping( "/settings/alarm-code" )
public class JAlarmCodeController
{

	@Autowired
	private JPropertyService propertyService;


	@GetMapping
	public ModelAndView alarmCode() throws IOException {

		ModelAndView mv = new ModelAndView( "settings/alarm-code" );
		mv.addAllObjects( propertyService.readAllAsMap() );
		return mv;
	}


	@PostMapping
	public ModelAndView alarmCode( String ALARM_CODE ) throws IOException {

		propertyService.save( JProperty.of( EPropertyName.ALARM_CODE, ALARM_CODE ) );
		return alarmCode();
	}
}
