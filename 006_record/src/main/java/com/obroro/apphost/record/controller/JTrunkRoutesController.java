/*
 * Serves read and delete access to Asterisk trunk routes through the route service, wrapping each
 * result in a JResponse envelope. Listing can filter by one or more route types. Lookup by id
 * returns an empty envelope when nothing matches. Deletion first unlinks any child routes from the
 * parent and saves them, so the parent can be removed without children still referring to it.
 * Failures during deletion are reported in the envelope's error list with status 500.
 */
package com.obroro.apphost.record.controller;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.enums.EType;
import com.obroro.apphost.record.responses.JResponse;
import com.obroro.apphost.record.services.IAsteriskRouteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class JTrunkRoutesController {

    private final Logger LOGGER = LoggerFactory.getLogger(JTrunkRoutesController.class);

    @Autowired
    private IAsteriskRouteService asteriskRouteService;

    @GetMapping("/routes")
    public ResponseEntity<JResponse<Iterable<JAsteriskRoute>>> listTrunkRoutes(@RequestParam(required = false) String[] type) {
        JResponse<Iterable<JAsteriskRoute>> response = new JResponse<>();

        if(type == null) {
            LOGGER.info("Getting all trunk routes");
            response.setData(this.asteriskRouteService.findAll());
        }
        else{
            LOGGER.info("Getting all trunk routes with type " + Arrays.toString(type));
            // Per-type results are chained in request order. For example, ?type=A&type=B yields
            // concat(concat(empty, A routes), B routes), and a repeated type makes its routes
            // appear twice.
            Iterable<JAsteriskRoute> route = Collections.emptyList();
            for(String string : type){
                // valueOf needs the exact constant name. Any other string throws
                // IllegalArgumentException, which this method does not catch.
                EType eType = EType.valueOf(string);
                route = Iterables.concat(route, this.asteriskRouteService.findAll(eType));
            }

            // Copies the concatenated view into a concrete list for the response body.
            response.setData(Lists.newArrayList(route));
        }
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    @GetMapping("/routes/{id}")
    public ResponseEntity<JResponse<JAsteriskRoute>> getTrunkRouteById
        (@PathVariable int id) {

        JResponse<JAsteriskRoute> response = new JResponse<>();

        LOGGER.info("Getting trunk route by id: " + id);
        // An unknown id still answers 200, with the envelope's data left unset.
        this.asteriskRouteService.findById(id).ifPresent(found -> response.setData(found));
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    /**
     * Groups the child saves and the parent delete under one transaction.
     */
    @Transactional
    @DeleteMapping("/routes")
    public ResponseEntity<JResponse<String>> deleteTrunkRoute(@RequestParam int id){
        JResponse<String> response = new JResponse<>();
        try {
            LOGGER.info("Deleting trunk route by id: " + id);
            Optional<JAsteriskRoute> asteriskRoute = this.asteriskRouteService.findById(id);
            if(asteriskRoute.isPresent()) {
                JAsteriskRoute aux = asteriskRoute.get();
                // detach child routes from the parent before deleting it
                if(aux.getJAsteriskRouteList() != null && !aux.getJAsteriskRouteList().isEmpty()) {
                    // Children are collected with their parent link cleared and written in a
                    // single saveAll call, before the parent is deleted.
                    List<JAsteriskRoute> auxList = new ArrayList<>();
                    for (JAsteriskRoute ar : aux.getJAsteriskRouteList()) {
                        ar.setAsteriskRouteParent(null);
                        auxList.add(ar);
                    }
                    auxList = this.asteriskRouteService.saveAll(auxList);
                }
                this.asteriskRouteService.deleteById(aux.getId());
                response.setData("Route "+aux.getUser()+" deleted successfully!");
            } else {
                // A missing id is treated as an error and ends in the catch below with status 500.
                throw new Exception("Route already deleted!");
            }

            response.setData("Delete successful!");
        }
        catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            // The exception message goes into the envelope so the caller can see why the delete
            // failed.
            response.getErrors().add(ex.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }
}
