/*
 * Exposes REST endpoints under /api/v1/bind that list, fetch, set and clear the parent link
 * ("bind") of an existing route, delegating all lookups and saves to IAsteriskRouteService. A bind
 * points a route at either a group or another route, chosen by the request's type. Unbinding
 * clears both parent links and saves the route rather than deleting it. Every handler wraps its
 * result in JResponse; failures add a message to its error list and return HTTP 500.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.record.dto.JBindDto;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.entity.JGroup;
import com.obroro.apphost.record.enums.EType;
import com.obroro.apphost.record.responses.JResponse;
import com.obroro.apphost.record.services.IAsteriskRouteService;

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

@RestController
@RequestMapping("/api/v1")
public class JBindController {

    private final Logger LOGGER = LoggerFactory.getLogger(JBindController.class);

    @Autowired
    private IAsteriskRouteService asteriskRouteService;

    /**
     * Find all bind
     *
     * @return Response with all binded routes
     */
    @GetMapping("/bind")
    public ResponseEntity<JResponse<Iterable<JAsteriskRoute>>> listBind() {

        JResponse<Iterable<JAsteriskRoute>> response =
                new JResponse<Iterable<JAsteriskRoute>>();

        LOGGER.info("Getting all bind");

        // The service decides which routes count as bound; this handler only wraps the result with
        // status 200.
        response.setData(asteriskRouteService.findAllBinded());

        return ResponseEntity.status(HttpStatus.OK).body(response);

    }

    /**
     * Find bind by id
     *
     * @param id (pk entity)
     * @return Response with entity bind
     */
    @GetMapping("/bind/{id}")
    public ResponseEntity<JResponse<JAsteriskRoute>> getBindById(
            @PathVariable Integer id) {

        JResponse<JAsteriskRoute> response =
                new JResponse<JAsteriskRoute>();

        LOGGER.info("Getting bind route by id: " + id);

        // When no route has this id, data is left unset and the response is still 200 with no
        // error, so callers must check for empty data.
        asteriskRouteService.findById(id)
                .ifPresent(found -> response.setData(found));

        return ResponseEntity.status(HttpStatus.OK).body(response);

    }

    /**
     * Create or update Bind
     *
     * @param dto    JDTO
     * @param result BindingResult
     * @return Response with entity bind
     */
    @PostMapping("/bind")
    public ResponseEntity<JResponse<JAsteriskRoute>> saveBind(
            @Valid @RequestBody JBindDto dto, BindingResult result) {

        JResponse<JAsteriskRoute> response =
                new JResponse<JAsteriskRoute>();

        // Because BindingResult directly follows the validated body, Spring hands validation
        // failures here instead of throwing; each message is logged and returned, with status 500
        // rather than 400.
        if (result.hasErrors()) {
            result.getAllErrors().forEach(error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
            });

            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        try {
            // Calls the private saveBind(JBindDto) overload, chosen by argument type; its
            // not-found exception and any service failure surface as a 500 carrying the exception
            // message.
            response.setData(saveBind(dto));
        } catch (Exception ex) {

            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getLocalizedMessage());

            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);

    }

    /**
     * The params condition matches this handler only when an id query parameter is present, for
     * example DELETE /api/v1/bind?id=5.
     */
    @DeleteMapping(value = "/bind", params = "id")
    public ResponseEntity<JResponse<String>> deleteBind(
            @RequestParam(required = true) int id) {

        JResponse<String> response =
                new JResponse<String>();

        try {
            LOGGER.info("Deleting voip route by id: " + id);
            Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findById(id);

            if (!asteriskRoute.isPresent()) {
                throw new Exception("Route id " + id + " not found!");
            }

            JAsteriskRoute aux = asteriskRoute.get();

            // Both parent links are cleared and the route is saved again, so the route record
            // remains and only its binding is removed.
            aux.setAsteriskRouteParent(null);
            aux.setGroupParent(null);

            asteriskRouteService.save(aux);

            response.setData("Delete successful!");

        } catch (Exception ex) {

            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getMessage());

            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    private JAsteriskRoute saveBind(JBindDto dto) throws Exception {
        LOGGER.info("Saving bind");

        // Only existing routes can be bound; an id with no stored route skips the update and
        // reaches the exception at the end.
        Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findById(dto.getId());

        if (asteriskRoute.isPresent()) {
            JAsteriskRoute aux = asteriskRoute.get();

            /**
             * If route type is chipway, then the parent should be a group
             * else the parent is a jAsteriskRoute.
             */
            if (dto.getType().equals(EType.CHIPWAY_ROUTE.value)) {

                // The unused parent kind is cleared first so the route never keeps both a group
                // parent and a route parent.
                aux.setAsteriskRouteParent(null);
                // The parent entity is built from the dto's parent value alone, not loaded, so the
                // save relies on that value identifying an existing group.
                aux.setGroupParent(new JGroup(dto.getParent()));

            } else {

                aux.setGroupParent(null);
                aux.setAsteriskRouteParent(new JAsteriskRoute(dto.getParent()));

            }

            // Returns whatever entity the service's save gives back, which the public handler puts
            // in the response data.
            return asteriskRouteService.save(aux);

        }

        throw new Exception("Route id " + dto.getId() + " not found!");
    }
}
