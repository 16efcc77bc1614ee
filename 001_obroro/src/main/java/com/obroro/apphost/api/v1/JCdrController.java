/*
 * Exposes two POST endpoints under /api/v1 that let a caller set where CDR reading resumes. Each
 * one upserts a single property from its path segment and returns 200 with an empty body.
 */
package com.obroro.apphost.api.v1;

import com.obroro.apphost.entity.EPropertyName;
import com.obroro.apphost.entity.JProperty;
import com.obroro.apphost.service.JPropertyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1")
public class JCdrController {

    private Logger log = LoggerFactory.getLogger(JCdrController.class);

    @Autowired
    private JPropertyService propertyService;

    @PostMapping(value = "/cdr/{lastDate}")
    public ResponseEntity<?> updateLastDate(@PathVariable("lastDate") String lasDate) {
        propertyService.updateOrInsert(JProperty.of(EPropertyName.LAST_CDR_DATE, lasDate));
        return ResponseEntity.ok().build();
    }

    @PostMapping(value = "/cdr/lastId/{lastId}")
    public ResponseEntity<?> updateLastId(@PathVariable String lastId) {
        propertyService.updateOrInsert(JProperty.of(EPropertyName.LAST_CDR_ID, lastId));
        return ResponseEntity.ok().build();
    }

}
