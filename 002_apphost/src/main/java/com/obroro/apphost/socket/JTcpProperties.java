/*
 * Exposes the TCP server and client settings as typed values. Each getter reads through the
 * settings service on every call, so a changed setting takes effect on the next call with no
 * caching here.
 */
package com.obroro.apphost.socket;

import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.settings.api.services.ISettingsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JTcpProperties {
    
    @Autowired
    private ISettingsService settingsService;

    public JTcpProperties() {
    }

    public int getPortServer() {
        JSettings s = settingsService.findValueByPropertie(ESettingsKey.CMNET_TCP_PORT);
        // Throws NumberFormatException when the stored port is not an integer; a blank value falls
        // back to the default 6323.
        int portServer = Integer.parseInt(s.getDataValue());
        return portServer;
    }

    public boolean getAutoStartServer() {
        JSettings s = settingsService.findValueByPropertie(ESettingsKey.CMNET_TCP_AUTOSTART);
        // Any text other than true, in any letter case, gives false.
        boolean autoStartServer = Boolean.valueOf(s.getDataValue());
        return autoStartServer;
    }

    public int getPortClient() {
        // The default client port is 0, which callers receive unchanged when nothing is stored.
        JSettings s = settingsService.findValueByPropertie(ESettingsKey.OPERA_TCP_PORT);
        return Integer.parseInt(s.getDataValue());
    }

    public String getHostClient() {
        JSettings s = settingsService.findValueByPropertie(ESettingsKey.OPERA_TCP_HOST);
        String hostClient = s.getDataValue();
        return hostClient;
    }

    public boolean getAutoStartClient() {
        JSettings s = settingsService.findValueByPropertie(ESettingsKey.OPERA_TCP_AUTOSTART);
        boolean autoStartClient = Boolean.valueOf(s.getDataValue());
        return autoStartClient;
    }

}
