/*
 * Serves the single inbound PBX route (type PBX_IN) over REST. A GET returns the stored route. A
 * POST takes a wrapped list of DTOs, turns each one into a route entity and upserts it through the
 * route service. The public POST handler runs in a transaction, checks validation, and passes the
 * list to a private helper. When the helper throws, the handler marks the transaction
 * rollback-only so that every save made earlier in the request is undone, then answers 500 with
 * the error text.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JIncomingDto;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.enums.EConnectionType;
import com.obroro.apphost.record.enums.ESessionTimer;
import com.obroro.apphost.record.enums.EType;
import com.obroro.apphost.record.services.IAsteriskRouteService;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class JIncomingController {

  private final Logger LOGGER = LoggerFactory.getLogger(JIncomingController.class);

  @Autowired
  private IAsteriskRouteService asteriskRouteService;

  @GetMapping(value = "/incoming")
  public ResponseEntity<JResponse<JAsteriskRoute>> getIncoming() {

    JResponse<JAsteriskRoute> response = new JResponse<>();

    LOGGER.info("Getting incoming");

    // Each route found overwrites the response data, so with several PBX_IN rows the body holds
    // the last one iterated, and with none the data stays unset.
    asteriskRouteService.findAllByType(EType.PBX_IN)
        .forEach(asteriskRoute -> response.setData(asteriskRoute));

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @Transactional
  @PostMapping(value = "/incoming")
  public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveIncoming(
      @Valid @RequestBody JListWrapper<JIncomingDto> dto, BindingResult result) {

    JResponse<List<JAsteriskRoute>> response = new JResponse<>();

    // Validation failures are answered with status 500. Each default message is logged and added
    // to the errors list, and nothing is saved.
    if (result.hasErrors()) {
      result.getAllErrors().forEach(error -> {
        LOGGER.error(error.getDefaultMessage(), error);
        response.getErrors().add(error.getDefaultMessage());
      });
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    try {
      response.setData(this.saveIncoming(dto.getList()));
    } catch (Exception ex) {

      // The exception is caught here, so the transaction would otherwise commit; marking it
      // rollback-only discards the saves the helper made before the failure.
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getLocalizedMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @Transactional
  private List<JAsteriskRoute> saveIncoming(List<JIncomingDto> dtoList) throws Exception {
    LOGGER.info("Saving incoming");

    List<JAsteriskRoute> saveList = new ArrayList<>();

    dtoList.forEach(item -> {

      JAsteriskRoute aux = new JAsteriskRoute();
      aux.setIp(item.getIp());
      aux.setPort(item.getPort());
      aux.setExpirationTime(180);
      aux.setType(EType.PBX_IN);
      // Enum.valueOf throws IllegalArgumentException for a name that matches no constant. That
      // exception reaches the catch in the handler and rolls the request back.
      aux.setSessionTimer(ESessionTimer.valueOf(item.getSessionTimer()));
      aux.setConnectionType(EConnectionType.getEnum(item.getConnectionType()));

      List<JAsteriskRoute> asteriskRouteList = asteriskRouteService.findAllByType(EType.PBX_IN);

      // When a PBX_IN row already exists, its id (the last one found) is reused so save updates
      // that row instead of adding another; only when none is stored does the DTO's id apply.
      // Because the lookup runs once per item, a later item in the same list targets the row
      // written by an earlier one.
      if (asteriskRouteList.size() > 0) {
        asteriskRouteList.forEach(asteriskRoute -> aux.setId(asteriskRoute.getId()));
      } else {
        aux.setId(item.getId());
      }

      saveList.add(asteriskRouteService.save(aux));
    });

    return saveList;
  }
}
