/*
 * Exposes HTTP endpoints under /api/v1/routes/converte that list, fetch, save and delete routes
 * through IAsteriskRouteService, wrapping each payload or error message in a JResponse. Listing
 * filters on type CONVERTE, which the private saveConverteRoutes helper stamps on every route it
 * builds from incoming DTOs. The save endpoint first reports validation errors, then delegates to
 * the helper and turns any exception into a 500 reply carrying the exception's message. Lookup by
 * id answers 200 even when nothing matches, without setting data.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.record.dto.JGatewayRouteDTO;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.services.IAsteriskRouteService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for routes stored with type CONVERTE; each reply wraps its payload or
 * error messages in a JResponse.
 */
@RestController
@RequestMapping("/api/v1")
public class JConverteRoutesController {

    private final Logger LOGGER = LoggerFactory.getLogger(JConverteRoutesController.class);

    /**
     * Injected by Spring; every endpoint in this class reads and writes routes only through this
     * service.
     */
    @Autowired
    private IAsteriskRouteService asteriskRouteService;

    @GetMapping("/routes/converte")
    public ResponseEntity<JResponse<Iterable<JAsteriskRoute>>> listConverteRoutes() {

        JResponse<Iterable<JAsteriskRoute>> response = new JResponse<>();

        LOGGER.info("Getting all converte routes");

        // Only routes of type CONVERTE are listed, the same type saveConverteRoutes stamps on
        // every saved route.
        response.setData(asteriskRouteService.findAllByType("CONVERTE"));

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    @GetMapping("/routes/converte/{id}")
    public ResponseEntity<JResponse<JAsteriskRoute>> getConverteRouteById(@PathVariable Integer id) {

        JResponse<JAsteriskRoute> response = new JResponse<>();

        LOGGER.info("Getting converte route by id: " + id);

        // When no route has this id, data is never set and the status is still 200, so callers
        // must inspect the payload rather than the status.
        asteriskRouteService.findById(id).ifPresent(found -> response.setData(found));

        return ResponseEntity.status(HttpStatus.OK).body(response);

    }

    /**
     * Validation problems land in the BindingResult instead of raising an exception, so the method
     * itself decides the reply.
     */
    @PostMapping("/routes/converte")
    public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveConverteRoute(@Valid @RequestBody List<JGatewayRouteDTO> dtoList,
                                                                             BindingResult result) {

        JResponse<List<JAsteriskRoute>> response = new JResponse<>();

        // Each validation error's default message is both logged and added to the reply, and the
        // request stops with 500 before any DTO is saved.
        if (result.hasErrors()) {
            result.getAllErrors().forEach(error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
            });

            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
        try {
            // Any exception from the helper, including the duplicate-user one, becomes a 500 whose
            // errors list holds the exception's localized message.
            response.setData(saveConverteRoutes(dtoList));

        } catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getLocalizedMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    /**
     * The params condition makes this mapping match only requests that carry an id query
     * parameter, e.g. DELETE /api/v1/routes/converte?id=7.
     */
    @DeleteMapping(value = "/routes/converte", params = {"id"})
    public ResponseEntity<JResponse<String>> deleteConverteRoute(@RequestParam(required = true) int id) {

        JResponse<String> response = new JResponse<>();

        try {
            LOGGER.info("Deleting converte route by id: " + id);
            // Any exception from the delete is reported as a 500 carrying the exception message.
            asteriskRouteService.deleteById(id);
            response.setData("Delete successful!");
        } catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);

    }

    /**
     * Saves each DTO as a CONVERTE route and returns the saved entities in input order. Throws one
     * exception if any DTO's user already belongs to a route with a different id.
     */
    private List<JAsteriskRoute> saveConverteRoutes(List<JGatewayRouteDTO> dtoList) throws Exception {

        LOGGER.info("Saving converte route");

        // saveList keeps the saved entities in input order; error only gathers conflict messages,
        // and its size decides whether to throw.
        List<JAsteriskRoute> saveList = new ArrayList<>();
        List<String> error = new ArrayList<>();
        dtoList.forEach(item -> {
            // Finds the route, if any, that already uses this DTO's user.
            Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findByUser(item.getUser());

            // A user may only be reused by the route that already owns it
            if (asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
                // Example: a stored route with id 5 holds user "alice"; a DTO with id 5 and user
                // "alice" passes as an update, while one with id 6 or a null id is recorded as a
                // conflict.
                error.add("Route " + item.getUser() + " already exists!");
            } else {
                // A fresh entity is built for each DTO; copying the DTO id means a DTO carrying an
                // existing id is saved with that id.
                JAsteriskRoute aux = new JAsteriskRoute();

                aux.setIp(item.getIp());
                // localIp takes the same value as ip.
                aux.setLocalIp(item.getIp());
                aux.setPort(item.getPort());
                aux.setUser(item.getUser());
                aux.setPassword(item.getPassword());
                // This is the type that listConverteRoutes filters on.
                aux.setType("CONVERTE");
                aux.setId(item.getId());
                // Each entity is saved at once, before later DTOs are checked, so saves follow
                // input order.
                saveList.add(asteriskRouteService.save(aux));
            }
        });

        // Thrown only after every DTO has been processed, so one exception covers all conflicts;
        // DTOs without a conflict have already been passed to save.
        if (error.size() > 0) {
            throw new Exception("Can't create route with same user");
        }
        return saveList;
    }
}
