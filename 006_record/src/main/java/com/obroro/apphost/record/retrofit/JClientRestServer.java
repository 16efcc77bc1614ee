/*
 * Builds Retrofit clients for IFacilitiesCdr against a server URL given by the caller. Each call
 * creates a fresh lenient Gson and Retrofit instance, and nothing is cached between calls.
 */
package com.obroro.apphost.record.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.springframework.stereotype.Service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Service
public class JClientRestServer {

    /**
     * The base becomes url plus BASE_URL, so for a url of X, postCdrAsterisk posts to
     * X/cdr/api/v1/cdr_asterisk. A url that already ends in a slash gives a double slash, and an
     * invalid url makes the builder throw.
     */
    private <T> T createService(String url, Class<T> target) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url + IFacilitiesCdr.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(target);
    }

    /**
     * Public entry point that fixes the target type to IFacilitiesCdr.
     */
    public IFacilitiesCdr createService(String url){
        return this.createService(url,IFacilitiesCdr.class);
    }
}
