/*
 * Builds a Retrofit implementation of IFacilitiesHotel on a given AppHost URL, with a lenient Gson
 * for the responses.
 */
package com.obroro.apphost.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.springframework.stereotype.Service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Service
public class JClientRestServer {

    /**
     * A new lenient Gson and Retrofit are built on each call, so a changed AppHost URL applies to
     * the next request.
     */
    public IFacilitiesHotel createService(String url) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // A slash is added only when missing, so "h" and "h/" both become "h/guestcenter/api/v1/",
        // which Retrofit needs as a base.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl((url.endsWith("/") ? url : url + "/") + IFacilitiesHotel.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(IFacilitiesHotel.class);
    }
}
