/*
 * Stand-in for the maker's AppHost CDR service client (com.obroro.apphostcdrclient): the HTTP
 * calls below <base>/cdr/api/v1/. Answers come wrapped as {"data": ..., "errors": [...]}.
 */
package com.obroro.apphostcdrclient.api;

import com.obroro.apphost.commons.entity.dto.JCDRDto;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ICdrApi {

    String BASE_PATH = "/cdr/api/v1/";

    @POST("cdr_asterisk")
    Call<ResponseBody> postCdrAsterisk(@Body JCDRDto cdr);

    /** Asterisk CDRs started at or after {@code since} (epoch ms) whose sync flag is {@code sync}. */
    @GET("cdr_asterisk")
    Call<JDataResponse<List<JCDRDto>>> findCdrAsterisk(@Query("since") long since, @Query("sync") boolean sync);

    /** PBX CDRs of the extension answered at {@code answer} (epoch ms) with the ticket type name. */
    @GET("cdr_pbx")
    Call<JDataResponse<List<JCDRDto>>> findCdrPbx(@Query("extension") String extension, @Query("answer") Long answer,
            @Query("type") String ticketType);

    class JDataResponse<T> {
        private T data;
        private List<String> errors;

        public T getData() {
            return data;
        }

        public List<String> getErrors() {
            return errors;
        }
    }
}
