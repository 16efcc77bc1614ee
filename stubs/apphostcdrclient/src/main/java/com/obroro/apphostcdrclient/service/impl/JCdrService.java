/*
 * Stand-in for the maker's AppHost CDR service client (com.obroro.apphostcdrclient): synchronous
 * retrofit calls to the AppHost CDR service at <base url>/cdr/api/v1/. The base url is given
 * with or without its scheme (http:// is assumed), e.g. "http://localhost:8000".
 */
package com.obroro.apphostcdrclient.service.impl;

import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphostcdrclient.api.ICdrApi;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class JCdrService {

    private final ICdrApi api;

    public JCdrService(String baseUrl) {
        String base = baseUrl.trim().replaceAll("/+$", "");
        if (!base.matches("(?i)^https?://.*")) {
            base = "http://" + base;
        }
        api = new Retrofit.Builder()
                .baseUrl(base + ICdrApi.BASE_PATH)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ICdrApi.class);
    }

    public Response<Boolean> postCdrAsterisk(JCDRDto cdr) throws IOException {
        Response<ResponseBody> res = api.postCdrAsterisk(cdr).execute();
        if (res.body() != null) {
            res.body().close();
        }
        return res.isSuccessful() ? Response.success(Boolean.TRUE, res.raw()) : Response.error(res.errorBody(), res.raw());
    }

    public Response<List<JCDRDto>> findCdrAsterisk(long sinceMillis, boolean sync) throws IOException {
        return unwrap(api.findCdrAsterisk(sinceMillis, sync).execute());
    }

    public Response<List<JCDRDto>> findCdrPbx(String extension, Long answerMillis, String ticketTypeName) throws IOException {
        return unwrap(api.findCdrPbx(extension, answerMillis, ticketTypeName).execute());
    }

    private static <T> Response<T> unwrap(Response<ICdrApi.JDataResponse<T>> res) {
        if (!res.isSuccessful()) {
            return Response.error(res.errorBody(), res.raw());
        }
        return Response.success(res.body() == null ? null : res.body().getData(), res.raw());
    }
}
