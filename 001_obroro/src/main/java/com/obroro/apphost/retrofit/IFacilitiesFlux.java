/*
 * Retrofit declarations for the Flux PBX HTTP API. Every call takes its endpoint through @Url, so
 * the base URL set in JClientRestFlux only resolves relative paths. Replies come wrapped in
 * JResponse and are parsed by the Gson converter.
 */
package com.obroro.apphost.retrofit;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.commons.entity.dto.JExtensionDto;
import com.obroro.apphost.commons.entity.dto.JRoomExtensionDto;
import com.obroro.apphost.entity.JPage;
import com.obroro.apphost.flux.event.manager.JPageCdr;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Interface para conexão com API do Flux
 *
 */
public interface IFacilitiesFlux {

    /**
     * Paging and sorting are appended to the given URL as the query parameters pag, ord and dir.
     */
    @GET
    Call<JResponse<JPage<JExtensionDto>>> getExtensionsFlux(@Url String url,
        @Query("pag") int page, @Query("ord") String order, @Query("dir") String direction);

    @PUT
    Call<JResponse<JPage<JRoomExtensionDto>>> checkinFlux(@Url String url,
        @Body JRoomExtensionDto roomExtension);

    @PUT
    Call<JResponse<JPage<JRoomExtensionDto>>> checkoutFlux(@Url String url,
        @Body JRoomExtensionDto roomExtension);

    @HTTP(method = "DELETE", hasBody = true)
    Call<JResponse<JPage<JRoomExtensionDto>>> deleteRoomExtension(@Url String url,
        @Body JRoomExtensionDto roomExtension);

    @GET
    Call<JResponse<JPageCdr>> getCdrPackage(@Url String url);
}
