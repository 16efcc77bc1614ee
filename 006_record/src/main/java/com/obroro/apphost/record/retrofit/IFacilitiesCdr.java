/*
 * Retrofit contract for sending one CDR DTO as a JSON POST and getting back a JResponse that wraps
 * the same DTO type.
 */
package com.obroro.apphost.record.retrofit;

import com.obroro.apphost.commons.entity.dto.JCDRAsteriskDto;
import com.obroro.apphost.commons.api.response.JResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IFacilitiesCdr {
    /**
     * The trailing slash is needed, because Retrofit rejects a base URL that lacks one and
     * resolves cdr_asterisk against it.
     */
    String BASE_URL = "/cdr/api/v1/";

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("cdr_asterisk")
    Call<JResponse<JCDRAsteriskDto>> postCdrAsterisk(@Body JCDRAsteriskDto cdr);

}
