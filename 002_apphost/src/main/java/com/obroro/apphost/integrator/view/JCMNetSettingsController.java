/*
 * Serves the settings page for the CMNet database link under /cmnet. The GET handler fills the
 * form with every stored setting. The POST handler saves the submitted values and then starts or
 * stops the polling service. A third action pushes all rooms at once, and both it and the POST
 * redirect back to the form.
 */
package com.obroro.apphost.integrator.view;

import com.obroro.apphost.pms.cmnet.db.JCMNetDBService;
import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.EConnectionType;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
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
public class JCMNetSettingsController {

    private final Logger log = LoggerFactory.getLogger(JCMNetSettingsController.class);

    @Autowired
    private ISettingsService settingsService;

    @Autowired
    private JCMNetDBService dbService;

    @GetMapping
    public ModelAndView form() {
        ModelAndView mv = new ModelAndView("cmnet/form");

        // Each setting is exposed to the view under its key's enum name, so the template reads
        // values such as CMNET_DB_HOST directly.
        settingsService.findAll().forEach(s -> {
            mv.addObject(s.getNameProperties().name(), s.getDataValue());
        });

        mv.addObject("connTypes", EConnectionType.values());

        return mv;
    }

    @PostMapping
    public ModelAndView form(HttpServletRequest request) {
        // A parameter named CMNET_CONNECTION_ACTIVE, whatever its value, selects the enable
        // branch; if it is absent, the link is disabled.
        if (request.getParameterMap().containsKey(ESettingsKey.CMNET_CONNECTION_ACTIVE.name())) {
            log.debug("Habilitando acesso ao banco de dados");
            request.getParameterMap().forEach((key, value) -> {

                // Only the first value of a repeated parameter is kept, and a parameter with no
                // values is stored as an empty string.
                String settingsValue = (value == null || value.length <= 0) ? "" : value[0];
                log.debug("{}={}", key, settingsValue);

                ESettingsKey settingsKey = ESettingsKey.getEnum(key);
                settingsService.updateOrInsert(JSettings.of(settingsKey, settingsValue));

            });

            // Starting only when stopped avoids scheduling a second polling chain on top of one
            // that is already running.
            if (dbService.isStopped()) {
                dbService.start();
            }

        } else {
            log.debug("Desabilitando acesso ao Banco de Dados");
            // Only the active flag is rewritten here, so the other stored connection settings keep
            // their values.
            settingsService.updateOrInsert(JSettings.of(ESettingsKey.CMNET_CONNECTION_ACTIVE, "false"));
            dbService.stop();
        }

        return new ModelAndView("redirect:/cmnet");
    }

    @GetMapping("/send-rooms")
    public ModelAndView sendRooms() {
        dbService.sendRooms();
        return new ModelAndView("redirect:/cmnet");
    }
}
