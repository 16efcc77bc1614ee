/*
 * Spring bean factory that builds the Retrofit client for the Flux API from the Flux connection
 * URL kept in properties.
 */
package com.obroro.apphost.retrofit;

import com.obroro.apphost.service.JPropertyService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provedor de conexão com API Flux
 *
 */
@Service
public class JClientRestFlux {

    @Autowired
    private JPropertyService propertyService;

    /**
     * Criando instancia de retrofit
     */
    @Bean
    public IFacilitiesFlux getFacilitiesFlux() {
        // The URL is read once, when the bean is built; Retrofit rejects a base URL whose path
        // does not end in a slash.
        Retrofit builder = new Retrofit.Builder()
            .baseUrl(propertyService.getFluxConnectionUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        return builder.create(IFacilitiesFlux.class);
    }
}
