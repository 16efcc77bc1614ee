/*
 * Serves the server settings page and drives two websocket clients from it. GET shows every stored
 * property, the PBX type choices and the main client's connection state. POST stores each
 * submitted parameter, then stores the three checkbox flags with "false" wherever a flag was
 * missing from the request. It then points each client at its stored URL and connects or
 * disconnects it according to its flag. The host is always set before the connect call, so a new
 * URL takes effect in the same request.
 */
package com.obroro.apphost.view.settings;

import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.entity.EPropertyName;
import com.obroro.apphost.entity.JProperty;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.JRedirectRequestService;
import com.obroro.apphostwsclient.JPBXVmailWSClient;
import com.obroro.apphostwsclient.JPBXWSClient;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/settings/server")
@Controller
public class JServerController {

	private Logger log = LoggerFactory.getLogger(JServerController.class);

	@Autowired
	private JPropertyService propertyService;
	
	@Autowired
	private JPBXWSClient client;
	
	@Autowired
	private JPBXVmailWSClient clientVmail;
	
	@Autowired
	JRedirectRequestService moduleService;

	@GetMapping
	public ModelAndView form() {
		ModelAndView mv = new ModelAndView("settings/server");
		mv.addObject("pbxList", EPBXType.values());
		mv.addAllObjects(propertyService.getAllProperties());
		mv.addObject("wsConnected", client.isConnected());
		return mv;
	}

	@PostMapping
	public ModelAndView form(HttpServletRequest req, String APPHOST_SECURE, String IS_CONNECT_GUESTCENTER, String VOICEMAIL) {
		req.getParameterMap().forEach((key, value) -> {
			EPropertyName settingsKey = EPropertyName.getEnum(key);
			String settingsValue = value != null && value.length > 0 ? value[0] : "";

			propertyService.updateOrInsert(JProperty.of(settingsKey, settingsValue));
		});

		// A flag that was submitted was already stored by the loop above, so this line matters
		// only when the flag is absent and then stores "false".
		propertyService.updateOrInsert(JProperty.of(EPropertyName.APPHOST_SECURE, APPHOST_SECURE != null ? APPHOST_SECURE : "false"));
		propertyService.updateOrInsert(JProperty.of(EPropertyName.IS_CONNECT_GUESTCENTER, IS_CONNECT_GUESTCENTER != null ? IS_CONNECT_GUESTCENTER : "false"));
		propertyService.updateOrInsert(JProperty.of(EPropertyName.VOICEMAIL, VOICEMAIL != null ? VOICEMAIL : "false"));
		
		client.setAppHostHost(propertyService.getGuestCenterConnectionUrl());
		
		// Boolean.valueOf returns true only for "true" in any case, so null or "on" gives false
		// and leads to the disconnect branch.
		if (Boolean.valueOf(IS_CONNECT_GUESTCENTER)) {
			// The guestcenter module status is asked for only when the guest-center integration is
			// enabled, and false is passed otherwise.
			client.connect(propertyService.getTypePBX(), propertyService.isIntegrationGuestCenter() ? moduleService.getModuleStatus("guestcenter") : false);
		} else {
			// Disconnect is called only when the client reports a live connection.
			if(client.isConnected()) {
				client.disconnect(false);
			}
		}
		
		clientVmail.setAppHostHost(propertyService.getVoicemailConnectionUrl());
		// The voicemail client follows the same rule, with the integration flag passed straight to
		// connect.
		if (Boolean.valueOf(VOICEMAIL)) {
			clientVmail.connect(propertyService.getTypePBX(), propertyService.isIntegrationVoicemail());
		} else {
			if(clientVmail.isConnected()) {
				clientVmail.disconnect(false);
			}
		}

		return new ModelAndView("redirect:/settings/server");
	}

}
