/*
 * Serves REST endpoints under /api/v1/trunk/voip that list, fetch, batch-save and delete routes of
 * type VOIP. Each endpoint calls the injected route service and wraps the outcome in a JResponse.
 * The public POST handler holds the transaction and delegates to a private helper, which builds
 * one entity per DTO, including password, expiration time, qualify frequency and both caller-id
 * flags. The helper throws either when a user name clashes or when the qualify frequency does not
 * parse; the handler then marks the transaction rollback-only and answers 500. Unknown ids answer
 * 200 with empty data on lookup and 500 on delete.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.dto.JVoipRouteDTO;
import com.obroro.apphost.record.entity.JAsteriskRoute;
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
@RequestMapping({"/api/v1"})
public class JVoipRoutesController {

  private final Logger LOGGER = LoggerFactory.getLogger(JVoipRoutesController.class);

  @Autowired
  private IAsteriskRouteService asteriskRouteService;

  @GetMapping(value = {"/trunk/voip"})
  public ResponseEntity<JResponse<List<JAsteriskRoute>>> listVoipRoutes() {
    JResponse<List<JAsteriskRoute>> response = new JResponse<>();
    LOGGER.info("Getting all voip routes");
    // Only rows whose type is the literal VOIP are returned, matching the type the save helper
    // sets.
    response.setData(this.asteriskRouteService.findAllByType("VOIP"));
    return ResponseEntity.status(HttpStatus.OK.value()).body(response);
  }

  @GetMapping(value = {"/trunk/voip/{id}"})
  public ResponseEntity<JResponse<JAsteriskRoute>> getVoipRouteById(@PathVariable Integer id) {
    JResponse<JAsteriskRoute> response = new JResponse<>();
    LOGGER.info("Getting voip route by id: " + id);
    // No match leaves the data unset, but the status is still 200.
    this.asteriskRouteService.findById(id)
        .ifPresent(found -> response.setData(found));
    return ResponseEntity.status(HttpStatus.OK.value()).body(response);
  }

  @PostMapping(value = {"/trunk/voip"})
  @Transactional
  public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveVoipRoute(@Valid @RequestBody JListWrapper<JVoipRouteDTO> dtoList, BindingResult result) {
    JResponse<List<JAsteriskRoute>> response = new JResponse<>();
    // Validation failures on the wrapped list are each logged and added as messages, and the
    // request ends with 500 before any save.
    if (result.hasErrors()) {
      result.getAllErrors().forEach((error) -> {
        LOGGER.error(error.getDefaultMessage(), error);
        response.getErrors().add(error.getDefaultMessage());
      });
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).body(response);
    }
    try {
      response.setData(saveVoipRoutes(dtoList.getList()));
    } catch (Exception ex) {
      // Any exception from the helper, whether a name clash or a parse failure, marks this
      // request's transaction for rollback, so earlier saves in the batch do not commit.
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getLocalizedMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).body(response);
    }
    return ResponseEntity.status(HttpStatus.OK.value()).body(response);
  }

  @DeleteMapping(value = {"/trunk/voip"})
  public ResponseEntity<JResponse<String>> deleteVoipRoute(@RequestParam int id) {
    JResponse<String> response = new JResponse<String>();
    try {
      LOGGER.info("Deleting voip route by id: " + id);
      Optional<JAsteriskRoute> find = this.asteriskRouteService.findById(Integer.valueOf(id));
      if (!find.isPresent()) {
        // Caught just below, so deleting an id that no longer exists answers 500 with this text.
        throw new Exception("Route already deleted!");
      }
      JAsteriskRoute asteriskRoute = find.get();
      this.asteriskRouteService.deleteById(asteriskRoute.getId());
      response.setData("Route " + asteriskRoute.getUser() + " deleted successfully!");
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).body(response);
    }
    return ResponseEntity.status(HttpStatus.OK.value()).body(response);
  }

  @Transactional
  private List<JAsteriskRoute> saveVoipRoutes(List<JVoipRouteDTO> dtoList) throws Exception {
    LOGGER.info("Saving voip route");
    List<JAsteriskRoute> saveList = new ArrayList<>();
    List<String> error = new ArrayList<>();
    // Items are processed in list order. A clash is recorded and the loop continues, whereas a
    // parse failure stops it at once. For example, items (id null, user a) and (id 3, user b),
    // with b owned by id 9, save a, record b, then throw after the loop, and the caller rolls a
    // back.
    dtoList.forEach(item -> {
          // A new item has a null id, so any stored route already using the name counts as a
          // clash.
          Optional<JAsteriskRoute> find = this.asteriskRouteService.findByUser(item.getUser());
          // a user name may only be reused by the route that already owns it
          if (find.isPresent() && !find.get().getId().equals(item.getId())) {
            error.add("Route " + item.getUser() + " already exists!");
          } else {
            JAsteriskRoute asteriskRoute = new JAsteriskRoute();
            asteriskRoute.setId(item.getId());
            asteriskRoute.setUser(item.getUser());
            asteriskRoute.setPassword(item.getPassword());
            asteriskRoute.setIp(item.getIp());
            asteriskRoute.setLocalIp(item.getIp());
            asteriskRoute.setPort(item.getPort());
            asteriskRoute.setExpirationTime(item.getExpirationTime());
            asteriskRoute.setType("VOIP");
            asteriskRoute.setSessionTimer(item.getSessionTimer());
            // parseInt throws on null or non-numeric text such as "30s". That ends the loop at
            // once: earlier items are rolled back, later ones are skipped, and the caller returns the
            // message as a 500.
            asteriskRoute.setQualifyFrequency(Integer.parseInt(item.getQualifyFrequency()));
            if (item.getId() != null) {
              // The stored route's children are copied onto the new entity so it is saved with the
              // same child list it had.
              this.asteriskRouteService.findById(item.getId()).ifPresent(aux -> asteriskRoute.setJAsteriskRouteList(aux.getJAsteriskRouteList()));
            }
            asteriskRoute.setSendCidNum(item.isSendCidNum());
            asteriskRoute.setSendCidNumInbound(item.isSendCidNumInbound());
            // The list returned to the caller holds the entities the service gave back from each
            // save.
            saveList.add(this.asteriskRouteService.save(asteriskRoute));
          }
        });
    // Checked only after every item has been tried, so a single message stands for all clashes in
    // the batch.
    if (error.size() > 0)
      throw new Exception("Não pode criar usuários com mesmo nome!");
    return saveList;
  }
}
