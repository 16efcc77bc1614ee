/*
 * Restarts Asterisk and then the guestcenter system service by running shell commands, then
 * redirects to the connections settings page. Both mapped paths trigger the same handler.
 */
package com.obroro.apphost.hotel.view;

import com.obroro.apphost.hotel.view.settings.JSettingsController;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class JRestartController {
    private Logger log = Logger.getLogger(JSettingsController.class);

    @GetMapping({"/settings/connections/restart", "/admin/restart"})
    public ModelAndView restart() throws IOException {
        String commandGuestCenter = String.format("systemctl restart guestcenter.service");
        String commandAsterisk = String.format("asterisk restart");
        log.info(commandAsterisk);
        // exec starts each command without waiting for it to finish. Both restarts are therefore
        // launched back to back, and the redirect returns while they are still running.
        Runtime.getRuntime().exec(commandAsterisk);
        log.info(commandGuestCenter);
        Runtime.getRuntime().exec(commandGuestCenter);
        return new ModelAndView("redirect:/settings/connections");
    }
}
