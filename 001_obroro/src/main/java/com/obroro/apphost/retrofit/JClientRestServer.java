/*
 * Spring bean factory that builds the Retrofit client for the GuestCenter API from the stored
 * GuestCenter URL, logging the error instead of throwing when the client cannot be built.
 */
package com.obroro.apphost.retrofit;

import com.obroro.apphost.service.JPropertyService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provedor de conexão com API Server
 *
 */
@Service
public class JClientRestServer {

    private final Logger log = Logger.getLogger(JClientRestServer.class);

    @Autowired
    private JPropertyService propertyService;

    /**
     * Criando instancia de retrofit
     */
    @Bean
    public IFacilitiesHotel getFacilitiesHotel() {
        Retrofit builder = null;
        // Any failure while building, such as a malformed URL, is caught and logged, so startup
        // goes on.
        try {
            builder = new Retrofit.Builder()
                .baseUrl(propertyService.getGuestCenterConnectionUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
            return builder.create(IFacilitiesHotel.class);

        } catch (Exception e) {
            log.error(e);
        }

        // Reached only after an exception, in which case the bean is null.
        return null;
    }
}
