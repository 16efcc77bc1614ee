/*
 * Serves REST endpoints under /api/v1/trunk/chipway that list, fetch, save in bulk and delete
 * routes, with every reply wrapped in JResponse as either data or a list of error messages.
 * Listing asks the route service only for CHIPWAY routes. Saving turns each incoming DTO into a
 * new route entity forced to type CHIPWAY, after checking that no other route already uses the
 * same user name. Any clash raises an exception after the whole list is processed, and the POST
 * handler then marks the surrounding transaction rollback-only.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JChipwayRouteDto;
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
public class JChipwayRoutesController {

    private final Logger LOGGER = LoggerFactory.getLogger(JChipwayRoutesController.class);

    /**
     * Single route service used by every endpoint here for lookups, saves and deletes.
     */
    @Autowired
    private IAsteriskRouteService asteriskRouteService;

    // lista todas as rotas sip
    @GetMapping(value = "/trunk/chipway")
    public ResponseEntity<JResponse<List<JAsteriskRoute>>> listChipwayRoutes() {

        JResponse<List<JAsteriskRoute>> response = new JResponse<>();
        LOGGER.info("Getting all chipway routes");
        // Only CHIPWAY routes are requested; the same service returns gateway routes when given
        // another type.
        response.setData(asteriskRouteService.findAllByType(EType.CHIPWAY));
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // obtem uma rota sip pelo id
    @GetMapping(value = "/trunk/chipway/{id}")
    public ResponseEntity<JResponse<JAsteriskRoute>> getChipwayRouteById(@PathVariable Integer id) {
        JResponse<JAsteriskRoute> response = new JResponse<>();
        LOGGER.info("Getting chipway route by id: " + id);
        // No type check is made, so any route id is returned here. When nothing matches, data
        // stays unset and the status is still 200.
        asteriskRouteService.findById(id).ifPresent(found -> {
            response.setData(found);
        });

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // Salva ou altera a lista de rotas sip
    @PostMapping(value = "/trunk/chipway")
    @Transactional
    public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveChipwayRoute(@Valid @RequestBody JListWrapper<JChipwayRouteDto> dtoList, BindingResult result) {

        JResponse<List<JAsteriskRoute>> response = new JResponse<>();

        // Each bean-validation error is logged and added to the reply, which goes back with status
        // 500 and no data, before anything is saved.
        if (result.hasErrors()) {
            result.getAllErrors().forEach(error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
            });
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        try {
            response.setData(this.saveChipwayRoutes(dtoList.getList()));
        } catch (Exception ex) {
            // The exception is caught here rather than thrown out of the transactional method, so
            // without this mark the transaction would still commit the saves made before the
            // failure.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getLocalizedMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // Remove uma rota sip
    @DeleteMapping(value = "/trunk/chipway")
    public ResponseEntity<JResponse<String>> deleteChipwayRoute(@RequestParam int id) {

        JResponse<String> response = new JResponse<>();

        try {
            LOGGER.info("Deleting chipway route by id: " + id);
            // The lookup comes first so a missing id becomes an error message, and so the user
            // name is available for the success text.
            Optional<JAsteriskRoute> find = this.asteriskRouteService.findById(id);
            if(!find.isPresent()){
                // Deleting the same id twice lands here and returns 500 with this message.
                throw new Exception("Route already deleted!");
            }
            JAsteriskRoute asteriskRoute = find.get();

            // There is no type check, so a route of any type can be removed through this endpoint.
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
    private List<JAsteriskRoute> saveChipwayRoutes(List<JChipwayRouteDto> dtoList) throws Exception {
        LOGGER.info("Saving chipway route");
        List<JAsteriskRoute> saveList = new ArrayList<>();
        List<String> error = new ArrayList<>();
        // Items are handled in order, and the loop does not stop at a clash. Items before or after
        // a clash are still saved, and the rollback decides their fate.
        dtoList.forEach(item -> {
            Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findByUser(item.getUser());
            // A user name may belong to only one route, and a match passes only when it is the
            // same route. Example: stored id 5 with user "abc". A DTO {id:5, user:"abc"} passes as
            // an update of itself. A DTO {id:null, user:"abc"} fails, because 5.equals(null) is
            // false.
            if (asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
                error.add("Route " + item.getUser() + " already exists!");
            } else {
                // The entity is built fresh from the DTO for both new and existing ids, so this
                // code carries nothing over from the stored route.
                JAsteriskRoute aux = new JAsteriskRoute();
                aux.setId(item.getId());
                aux.setUser(item.getUser());
                aux.setPassword(item.getPassword());
                aux.setIp(item.getIp());
                aux.setPort(item.getPort());
                aux.setExpirationTime(item.getExpirationTime());
                // The type is always set to CHIPWAY, whatever the client sends.
                aux.setType(EType.CHIPWAY);
                aux.setGroup(item.getGroup());
                // valueOf throws for a name not in ESessionTimer. That exception leaves this
                // method and takes the handler's rollback path.
                aux.setSessionTimer(ESessionTimer.valueOf(item.getSessionTimer()));
                aux.setSendCidNum(item.isSendCidNum());
                aux.setSendCidNumInbound(item.isSendCidNumInbound());
                aux.setConnectionType(EConnectionType.getEnum(item.getConnectionType()));
                // The saved instance returned by the service is collected, not the local one.
                saveList.add(asteriskRouteService.save(aux));
            }
        });
        // Only this generic message reaches the client. The per-route messages gathered in the
        // list are never returned.
        if (error.size() > 0)
            throw new Exception("Não pode criar usuários com mesmo nome!");

        return saveList;
    }
}
