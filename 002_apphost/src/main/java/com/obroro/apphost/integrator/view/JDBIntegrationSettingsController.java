/*
 * Shows and saves the database integration settings and starts or stops the database integration
 * service. The GET handler puts every stored setting into the model under its key name, along with
 * the connection type and database choices. The POST handler saves the chosen database type. NONE
 * stops the service; ORACLE or PSQL flip the two connection-active flags, save only the form
 * fields whose prefix matches that type plus any appVersion field, and start the service only if
 * it is stopped.
 */
package com.obroro.apphost.integrator.view;

import com.obroro.apphost.pms.cmnet.db.JIntegrationDBService;
import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.EConnectionType;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.settings.api.enums.ETypeDatabase;
import com.obroro.apphost.settings.api.services.ISettingsService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/cmnet")
public class JDBIntegrationSettingsController {
	
	private final Logger log = LoggerFactory.getLogger(JDBIntegrationSettingsController.class);

	@Autowired
	private ISettingsService settingsService;
	@Autowired
	private JIntegrationDBService dbService;

	/**
	 * Written on each POST and read inside the parameter loop; as an instance field of a singleton
	 * controller it is shared by all requests.
	 */
	private String typeDB;
	
	@GetMapping
	public ModelAndView form() {
		ModelAndView mv = new ModelAndView("cmnet/form");

		// Each setting is exposed under its enum name, so the form can read a value by the same
		// key it posts back.
		this.settingsService.findAll().forEach(s -> mv.addObject(s.getNameProperties().name(), s.getDataValue()));

		mv.addObject("connTypes", EConnectionType.values());
		mv.addObject("dbs", ETypeDatabase.values());

		return mv;
	}

	@PostMapping
	public ModelAndView form(HttpServletRequest request) {

		String typeDbIntegration = request.getParameter("TYPE_DATA_BASE");

		// The type is saved before any check, so NONE is stored as well.
		this.settingsService.updateOrInsert(JSettings.of(ESettingsKey.TYPE_DATA_BASE, typeDbIntegration));

		this.typeDB = typeDbIntegration;

		if (!typeDB.equals("NONE")) {

			// ORACLE turns the CMNET connection on and DESBRAVADOR off; PSQL does the reverse, so
			// at most one flag is true after a save.
			if(typeDB.equals("ORACLE")) {
				this.settingsService.updateOrInsert(JSettings.of(ESettingsKey.CMNET_CONNECTION_ACTIVE, "true"));
				this.settingsService.updateOrInsert(JSettings.of(ESettingsKey.DESBRAVADOR_CONNECTION_ACTIVE, "false"));
				log.debug("Conexão com banco de dados CMNET ativada!");
			}

			if(typeDB.equals("PSQL")) {
				this.settingsService.updateOrInsert(JSettings.of(ESettingsKey.CMNET_CONNECTION_ACTIVE, "false"));
				this.settingsService.updateOrInsert(JSettings.of(ESettingsKey.DESBRAVADOR_CONNECTION_ACTIVE, "true"));
				log.debug("Conexão com banco de dados DESBRAVADOR ativada!");
			}
	
			request.getParameterMap().forEach((key, value) -> {
				// Only the first value of a repeated parameter is kept, and an empty array becomes
				// an empty string.
				String settingsValue = value != null && value.length > 0 ? value[0] : "";
				if (key.contains("appVersion")) {
					log.debug("appVersion {}", settingsValue);
					ESettingsKey settingsKey = ESettingsKey.getEnum(key);
					this.settingsService.updateOrInsert(JSettings.of(settingsKey, settingsValue));
				}
				// Fields whose name does not match the chosen type are skipped, so switching type
				// leaves the other type's stored values untouched.
				if (key.startsWith("CMNET") && typeDB.equals("ORACLE")) {
					log.debug("{}={}", key, settingsValue);
					ESettingsKey settingsKey = ESettingsKey.getEnum(key);
					this.settingsService.updateOrInsert(JSettings.of(settingsKey, settingsValue));
				}
				
				if (key.startsWith("PSQL") && typeDB.equals("PSQL")) {
					log.debug("{}={}", key, settingsValue);
					ESettingsKey settingsKey = ESettingsKey.getEnum(key);
					this.settingsService.updateOrInsert(JSettings.of(settingsKey, settingsValue));
				}
	
			});
			// Settings are already saved at this point; a service that is running keeps going and
			// does not reload them here.
			if (this.dbService.isStopped()) {
				this.dbService.start();
			} else {
				log.warn("Não foi possivel habilitar integração com banco de dados pois ja existe um serviço em funcionamento!");
			}
		} else {
			log.debug("Desabilitando acesso ao Banco de Dados");
			this.dbService.stop();
		}
		
		return new ModelAndView("redirect:/cmnet");
	}

	@GetMapping("/send-rooms")
	public ModelAndView sendRooms() {
		// Triggers the room send on the integration service and returns to the form.
		this.dbService.sendRooms();
		return new ModelAndView("redirect:/cmnet");
	}

}
