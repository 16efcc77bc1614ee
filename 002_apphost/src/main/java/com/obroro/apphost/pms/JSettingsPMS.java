/*
 * Sends the PMS type to the AppHost server over Retrofit and records the outcome as a PROTOCOL
 * integration log entry. putTypePMS returns at once. The callback later saves either an INFO entry
 * with the response data or an ERROR entry.
 */
package com.obroro.apphost.pms;

import com.google.gson.Gson;
import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.retrofit.IFacilitiesHotel;
import com.obroro.apphost.retrofit.JClientRestServer;
import com.obroro.apphost.settings.api.services.ISettingsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Component
public class JSettingsPMS {

    @Autowired
    private JLogsIntegration logsIntegrationService;

    @Autowired
    private ISettingsService settingsService;

    @Autowired
    private JClientRestServer restApi;

    /**
     * Builds a new client on every call from the currently configured AppHost URL, so a changed
     * URL is used by the next request.
     */
    private IFacilitiesHotel creatServiceRest() {
        return restApi.createService(settingsService.getAppHostUrl());
    }

    public void putTypePMS(String type) {
        creatServiceRest().updateTypePMS(type)
                .enqueue(new Callback<JResponse<String>>() {
                    @Override
                    public void onResponse(Call<JResponse<String>> call, Response<JResponse<String>> response) {
                        // A non-2xx status or an empty body is logged as an error with the status,
                        // such as "HTTP 500". The early return keeps getData from being read on a
                        // null body.
                        if (!response.isSuccessful() || response.body() == null) {
                            logsIntegrationService.logErrorIntegration(null, "HTTP " + response.code(), "", EIntegrationLog.PROTOCOL);
                            return;
                        }
                        // Gson serializes the response data into the message of the INFO entry,
                        // which is saved with an empty room.
                        logsIntegrationService.save(new JIntegrationLog(EIntegrationLog.PROTOCOL, new Gson().toJson(response.body().getData()), ELevel.INFO, "", true));
                    }

                    @Override
                    public void onFailure(Call<JResponse<String>> call, Throwable t) {
                        // Transport and conversion errors land here; the throwable's class name
                        // and message become the error text.
                        logsIntegrationService.logErrorIntegration(null, t.toString(), "", EIntegrationLog.PROTOCOL);
                    }
                });
    }
}
