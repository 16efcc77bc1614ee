/*
 * Sends one call detail record to one of two remote endpoints and records how the delivery went.
 * Both methods follow the same path: build a Retrofit POST through the shared API client, queue it
 * without blocking, and handle the result in a callback. An HTTP 200 writes an info entry to the
 * integration log. Any other status, or a transport failure, writes an error entry and saves the
 * record as JSON in the buffer repository, tagged "GC" or "CDR" for the endpoint it was meant for.
 */
package com.obroro.apphost.flux.service;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.apphost.entity.JBufferCdr;
import com.obroro.apphost.repository.IBufferCdrRepository;
import com.obroro.apphost.retrofit.IFacilitiesHotel;
import com.obroro.apphost.service.JIntegrationLogService;
import com.obroro.apphost.service.JPropertyService;

import java.util.Date;

import okhttp3.ResponseBody;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Service
public class JClientApiAppHost {

    @Autowired
    private IFacilitiesHotel api;
    @Autowired
    private JPropertyService propertyService;
    @Autowired
    private JIntegrationLogService integrationLogService;
    @Autowired
    private IBufferCdrRepository bufferCdr;

    /**
     * Sends the record to the URL from getGuestCenterCdrFluxUrl and returns before the request
     * completes, so callers never see the result. The firstDateEvent argument is used only when
     * the send fails, when it is stored with the buffered copy.
     */
    public void sendCdrFluxToAppHostGc(JCDRDto cdrDto, String firstDateEvent) {
        Call<ResponseBody> callCdr = api.postCdrFlux(propertyService.getGuestCenterCdrFluxUrl(), cdrDto);
        callCdr.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    // The log entry is attributed to the extension on this side of the call: the
                    // destination for RECEIVED tickets and the source for every other ticket type.
                    integrationLogService.sentInfo(EIntegrationLog.CDR, cdrDto, (cdrDto.getTicketType() == ETicketType.RECEIVED) ? cdrDto.getDestination() : cdrDto.getSource());
                } else {
                    integrationLogService.sentError(EIntegrationLog.CDR, "Código resposta servidor: " + response.code() + "-> " + cdrDto.toString(), (cdrDto.getTicketType() == ETicketType.RECEIVED) ? cdrDto.getDestination() : cdrDto.getSource());
                    // Buffers the failed record with the current time, its Gson JSON form, the
                    // "GC" target tag, firstDateEvent, a reason such as "Erro: 500 - Internal
                    // Server Error" and the source extension.
                    bufferCdr.save(new JBufferCdr(new Date(), new Gson().toJson(cdrDto), "GC", firstDateEvent, "Erro: " + response.code() + " - " + response.message(), cdrDto.getSource()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // When no response arrives, the error entry has no extension, so an empty string
                // is passed.
                integrationLogService.sentError(EIntegrationLog.CDR, throwable.getMessage(), "");
                bufferCdr.save(new JBufferCdr(new Date(), new Gson().toJson(cdrDto), "GC", firstDateEvent, throwable.getLocalizedMessage(), cdrDto.getSource()));
            }
        });
    }

    public void sendCdrFluxToAppHostCdr(JCDRDto cdrDto, String firstDateEvent) {
        // Differs from the method above only in its URL (the configured CDR URL with "/FLUX"
        // appended) and in the "CDR" tag on buffered copies.
        Call<ResponseBody> callCdr = api.postCdrFlux(propertyService.getApphostCdrUrl()+"/FLUX", cdrDto);
        callCdr.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    integrationLogService.sentInfo(EIntegrationLog.CDR, cdrDto, (cdrDto.getTicketType() == ETicketType.RECEIVED) ? cdrDto.getDestination() : cdrDto.getSource());
                } else {
                    integrationLogService.sentError(EIntegrationLog.CDR, "Código resposta servidor: " + response.code() + "-> " + cdrDto.toString(), (cdrDto.getTicketType() == ETicketType.RECEIVED) ? cdrDto.getDestination() : cdrDto.getSource());
                    bufferCdr.save(new JBufferCdr(new Date(), new Gson().toJson(cdrDto), "CDR", firstDateEvent, "Erro: " + response.code() + " - " + response.message(), cdrDto.getSource()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                integrationLogService.sentError(EIntegrationLog.CDR, throwable.getMessage(), "");
                bufferCdr.save(new JBufferCdr(new Date(), new Gson().toJson(cdrDto), "CDR", firstDateEvent, throwable.getLocalizedMessage(), cdrDto.getSource()));
            }
        });
    }
}
