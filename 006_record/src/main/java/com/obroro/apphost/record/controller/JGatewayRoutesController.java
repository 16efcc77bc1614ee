/*
 * Serves REST endpoints under /api/v1/trunk/gateway that list, fetch, save in bulk and delete
 * routes, with replies wrapped in JResponse. Listing asks only for GATEWAY routes. Saving maps
 * each DTO to a new route entity whose type comes from the DTO, not a fixed value. It rejects a
 * user name already held by a different route. For an existing id, it copies the route list linked
 * to the stored route onto the new entity. A clash anywhere in the batch raises an exception after
 * the loop, and the POST handler marks the transaction rollback-only.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JGatewayRouteDto;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.enums.EConnectionType;
import com.obroro.apphost.record.enums.ESessionTimer;
import com.obroro.apphost.record.enums.EType;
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
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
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
@RequestMapping(value = "/api/v1")
public class JGatewayRoutesController {

    private final Logger LOGGER = LoggerFactory.getLogger(JGatewayRoutesController.class);

    @Autowired
    private IAsteriskRouteService asteriskRouteService;

    // lista todas as rotas sip
    @GetMapping(value = "/trunk/gateway")
    public ResponseEntity<JResponse<List<JAsteriskRoute>>> listGatewayRoutes() {

        JResponse<List<JAsteriskRoute>> response = new JResponse<>();
        LOGGER.info("Getting all gateway routes");
        // Only GATEWAY routes are requested, even though saves here can store other types.
        response.setData(asteriskRouteService.findAllByType(EType.GATEWAY));
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // obtem uma rota sip pelo id
    @GetMapping(value = "/trunk/gateway/{id}")
    public ResponseEntity<JResponse<JAsteriskRoute>> getGatewayRouteById(@PathVariable Integer id) {
        JResponse<JAsteriskRoute> response = new JResponse<>();
        LOGGER.info("Getting gateway route by id: " + id);
        // No type filter is applied, so any route id is returned. When nothing matches, data stays
        // unset and the status is still 200.
        asteriskRouteService.findById(id).ifPresent(found -> {
            response.setData(found);
        });

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // Salva ou altera a lista de rotas sip
    @PostMapping(value = "/trunk/gateway")
    @Transactional
    public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveGatewayRoute(@Valid @RequestBody JListWrapper<JGatewayRouteDto> dtoList, BindingResult result) {

        JResponse<List<JAsteriskRoute>> response = new JResponse<>();

        // Bean-validation errors stop the request with status 500 before any lookup or save.
        if (result.hasErrors()) {
            result.getAllErrors().forEach(error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
            });
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        try {
            response.setData(this.saveGatewayRoutes(dtoList.getList()));
        } catch (Exception ex) {
            // The exception is handled here instead of escaping the transactional method, so this
            // mark is what keeps earlier saves in the batch from being committed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getLocalizedMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // Remove uma rota sip
    @DeleteMapping(value = "/trunk/gateway")
    public ResponseEntity<JResponse<String>> deleteGatewayRoute(@RequestParam int id) {

        JResponse<String> response = new JResponse<>();

        try {
            LOGGER.info("Deleting gateway route by id: " + id);
            // The route is looked up first so a missing id gives a clear error and the user name
            // can be put in the reply.
            Optional<JAsteriskRoute> find = this.asteriskRouteService.findById(id);
            if(!find.isPresent()){
                throw new Exception("Route already deleted!");
            }
            JAsteriskRoute asteriskRoute = find.get();

            // Routes of any type can be deleted here, since only the id is checked.
            this.asteriskRouteService.deleteById(asteriskRoute.getId());
            response.setData("Route " + asteriskRoute.getUser() + " deleted successfully!");
        } catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    @Transactional
    private List<JAsteriskRoute> saveGatewayRoutes(List<JGatewayRouteDto> dtoList) throws Exception {
        LOGGER.info("Saving gateway route");
        List<JAsteriskRoute> saveList = new ArrayList<>();
        List<String> error = new ArrayList<>();
        dtoList.forEach(item -> {
            // The lookup is by user name alone, so a gateway cannot reuse a name held by a route
            // of any type.
            Optional<JAsteriskRoute> find = asteriskRouteService.findByUser(item.getUser());
            // A match passes only when it is the route being updated. Example: stored id 8 with
            // user "gw1". A DTO {id:8, user:"gw1"} is saved. A DTO {id:3, user:"gw1"} is rejected,
            // because 8 is not equal to 3.
            if (find.isPresent() && !find.get().getId().equals(item.getId())) {
                error.add("Route " + item.getUser() + " already exists!");
            } else {
                JAsteriskRoute asteriskRoute = new JAsteriskRoute();
                asteriskRoute.setId(item.getId());
                asteriskRoute.setUser(item.getUser());
                asteriskRoute.setPassword(item.getPassword());
                asteriskRoute.setIp(item.getIp());
                asteriskRoute.setPort(item.getPort());
                asteriskRoute.setExpirationTime(item.getExpirationTime());
                // The type is taken from the DTO, so any EType name is accepted, and an unknown
                // name throws and triggers the rollback path.
                asteriskRoute.setType(EType.valueOf(item.getType()));
                asteriskRoute.setSessionTimer(ESessionTimer.valueOf(item.getSessionTimer()));
                asteriskRoute.setSendCidNum(item.isSendCidNum());
                asteriskRoute.setSendCidNumInbound(item.isSendCidNumInbound());

                // keeps the routes already linked to an existing gateway
                if (item.getId() != null) {
                    // The new entity starts without a list, so this extra lookup is what keeps it.
                    // If the id is given but no stored route exists, the list stays unset.
                    asteriskRouteService.findById(item.getId()).ifPresent(aux -> {
                        asteriskRoute.setJAsteriskRouteList((aux.getJAsteriskRouteList()));
                    });
                }
                asteriskRoute.setConnectionType(EConnectionType.getEnum(item.getConnectionType()));
                // The entity returned by save is collected, so callers see what the service
                // persisted.
                saveList.add(asteriskRouteService.save(asteriskRoute));
            }
        });
        // The per-route messages stay in the local list, and only this generic text is sent back.
        if (error.size() > 0)
            throw new Exception("Não pode criar usuários com mesmo nome!");

        return saveList;
    }
}
