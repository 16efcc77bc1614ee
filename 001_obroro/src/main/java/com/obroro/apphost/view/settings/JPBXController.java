/*
 * Serves the PBX settings page. GET fills the view with every stored property, the PBX type
 * choices and whether the ISION connection is up. POST stores each submitted parameter as a
 * property and then reads the PBX type back from storage, so the branches that follow act on the
 * type just saved. ISION restarts its connection with the stored parameters and stops any running
 * CDR scheduler. FLUX fetches extensions and starts the scheduler. NONE stops a running scheduler.
 */
package com.obroro.apphost.view.settings;

import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.entity.EPropertyName;
import com.obroro.apphost.entity.JProperty;
import com.obroro.apphost.flux.service.JClientApiFluxService;
import com.obroro.apphost.service.JPBXService;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.config.JBeanConfig;
import com.obroro.apphost.service.config.JTaskSchedulerCdr;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/settings/pbx")
@Controller
public class JPBXController {

	private Logger log = LoggerFactory.getLogger(JPBXController.class);

	@Autowired
	private JPropertyService propertyService;

	@Autowired
	private JPBXService isionService;

	@Autowired
	private JBeanConfig beanConfig;

	@Autowired
	private JClientApiFluxService flux;

	@Autowired
	private JTaskSchedulerCdr schedulerCdr;

	@GetMapping
	public ModelAndView form() {
		ModelAndView mv = new ModelAndView("settings/pbx");
		mv.addObject("pbxList", EPBXType.values());
		mv.addAllObjects(propertyService.getAllProperties());
		// The connection is checked only when the stored type is ISION, and the flag is false for
		// any other type.
		mv.addObject("isionConnected", propertyService.getTypePBX() == EPBXType.ISION ? isionService.isConnected() : false);

		return mv;
	}
	

	@PostMapping
	public ModelAndView form(HttpServletRequest req) {

		// Every request parameter, including PBX_TYPE, is written through the property service, so
		// the GET view shows it again after the redirect.
		req.getParameterMap().forEach((key, value) -> {
			EPropertyName settingsKey = EPropertyName.getEnum(key);
			// A null or empty value array stores an empty string instead of skipping the key, so a
			// field left blank clears its saved value.
			String settingsValue = value != null && value.length > 0 ? value[0] : "";
			if (settingsKey == EPropertyName.PBX_TYPE) {
				// The PBX type also goes to the bean configuration, in addition to being stored as
				// a property on the next line.
				beanConfig.updateTypePBX(settingsValue);
			}
			propertyService.updateOrInsert(JProperty.of(settingsKey, settingsValue));
		});

		if (propertyService.getTypePBX() == EPBXType.ISION) {
			isionService.restartConnectionIsion(propertyService.getPbxConnectionParams());
			
			// A non-null scheduled task means the CDR scheduler is running, so stop is called only
			// in that case.
			if (schedulerCdr.getScheduleAtFixedRate() != null) {
				schedulerCdr.stopSchedulerCdr();
			}
			
		}
		
		if (propertyService.getTypePBX() == EPBXType.FLUX) {
			flux.getExtensionsFlux();
			schedulerCdr.startSchedulerCdr();
		}
		
		if(propertyService.getTypePBX() == EPBXType.NONE) {
			if (schedulerCdr.getScheduleAtFixedRate() != null) {
				schedulerCdr.stopSchedulerCdr();
			}
		}

		// The redirect after the POST lets a browser refresh repeat the GET rather than resubmit
		// the form.
		return new ModelAndView("redirect:/settings/pbx");
	}

}
