/*
 * Offers one POST /api/v1/routes/generate endpoint that asks IAsteriskRouteService to generate
 * routes and reports the outcome in a JResponse. Success returns 200 with no data set; an
 * IOException returns 500 with a fixed message followed by the exception's own message.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.services.IAsteriskRouteService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class JGenerateRoutesController {

    private final Logger LOGGER = LoggerFactory.getLogger(JGenerateRoutesController.class);

    @Autowired
    private IAsteriskRouteService asteriskRouteService;

    @PostMapping("/routes/generate")
    public ResponseEntity<JResponse<String>> generateRoute() {
        JResponse<String> response = new JResponse<>();

        try {
            // Only IOException becomes an error reply here; other exceptions propagate out of the
            // method.
            asteriskRouteService.generateRoutes();
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            // The errors list receives two entries in order: the fixed text first, then the
            // exception detail.
            response.getErrors().add("Error generating file");
            response.getErrors().add(ex.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
        // No data is set on success, so the 200 status alone signals completion.
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

}
