/*
 * Serves the PMS and server settings pages. Each GET copies every stored setting into the view
 * model under its setting name. Each POST writes every submitted form field back as a setting,
 * then redirects to the matching GET so the page is rebuilt from storage. The PMS form also pushes
 * the active PMS type into JSettingsPMS and, on Unix, calls the firewall helper with the CMNet TCP
 * port. The server form points the web-service client at the saved AppHost URL and restarts it.
 */
package com.obroro.apphost.integrator.view;

import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.util.JFirewallUtil;
import com.obroro.apphost.commons.util.JOSUtils;
import com.obroro.apphost.pms.JSettingsPMS;
import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.settings.api.services.ISettingsService;
import com.obroro.apphost.ws.JAppHostClientService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/settings")
public class JSetupController {

    private Logger log = LoggerFactory.getLogger(JSetupController.class);

    @Autowired
    private ISettingsService service;

    @Autowired
    private JAppHostClientService ws;

    @Autowired
    private JSettingsPMS pmsSettings;

    @GetMapping("/pms")
    public String index(Map<String, Object> model) {
        // Keys are the setting key enum names, so the template reads each value under names such
        // as PMS_ACTIVE. A later setting with the same key would overwrite an earlier one in the
        // model.
        service.findAll().stream().forEach(s -> model.put(s.getNameProperties().name(), s.getDataValue()));
        // Supplies every EPMS constant so the page can offer the full PMS choice.
        model.put("pmses", EPMS.values());
        return "settings/pms";
    }

    @PostMapping("/pms")
    public String index(final HttpServletRequest req, final String CMNET_TCP_AUTOSTART, final String OPERA_TCP_AUTOSTART,
            final String DESBRAVADOR_TCP_AUTOSTART) {
        // Every request parameter is treated as a setting key. Only the first value of a repeated
        // parameter is kept, and a parameter with no value is stored as an empty string.
        req.getParameterMap().forEach((key, value) -> {
            final ESettingsKey settingsKey = ESettingsKey.getEnum(key);
            final String settingsValue = value != null && value.length > 0 ? value[0] : "";
            // Choosing the active PMS updates JSettingsPMS as well as storage, so the selected
            // type takes effect without a reload.
            if (settingsKey == ESettingsKey.PMS_ACTIVE) {
                log.debug("{}={}", key, value != null && value.length > 0 ? value[0] : "");
                pmsSettings.putTypePMS(settingsValue);
            }
            service.updateOrInsert(JSettings.of(settingsKey, settingsValue));
        });
        // These three flags are written after the loop, so an absent parameter is saved as "false"
        // and a present one is saved again with the same value.
        service.updateOrInsert(JSettings.of(ESettingsKey.CMNET_TCP_AUTOSTART,
                CMNET_TCP_AUTOSTART != null ? CMNET_TCP_AUTOSTART : "false"));
        service.updateOrInsert(JSettings.of(ESettingsKey.DESBRAVADOR_TCP_AUTOSTART,
                DESBRAVADOR_TCP_AUTOSTART != null ? DESBRAVADOR_TCP_AUTOSTART : "false"));
        service.updateOrInsert(JSettings.of(ESettingsKey.OPERA_TCP_AUTOSTART,
                OPERA_TCP_AUTOSTART != null ? OPERA_TCP_AUTOSTART : "false"));
        // Runs only on Unix hosts, and only after all the saves above.
        if (JOSUtils.isUnix())
            JFirewallUtil.freeTCPPort(service.getCmnetTcpPort());
        return "redirect:/settings/pms";
    }

    @GetMapping("/server")
    public String server(Map<String, Object> model) {
        service.findAll().stream().forEach(s -> model.put(s.getNameProperties().name(), s.getDataValue()));
        model.put("wsConnected", ws.isConnected());
        return "settings/server";
    }

    @PostMapping("/server")
    public String server(final HttpServletRequest req, final String APPHOST_SECURE) {
        req.getParameterMap().forEach((key, value) -> {
            log.debug("{}={}", key, value != null && value.length > 0 ? value[0] : "");
            final ESettingsKey settingsKey = ESettingsKey.getEnum(key);
            final String settingsValue = value != null && value.length > 0 ? value[0] : "";
            service.updateOrInsert(JSettings.of(settingsKey, settingsValue));
        });
        service.updateOrInsert(
                JSettings.of(ESettingsKey.APPHOST_SECURE, APPHOST_SECURE != null ? APPHOST_SECURE : "false"));
        // The host is set before restart, so the restarted client is given the URL just saved.
        ws.setAppHostHost(service.getAppHostUrl());
        ws.restart();
        return "redirect:/settings/server";
    }

}
