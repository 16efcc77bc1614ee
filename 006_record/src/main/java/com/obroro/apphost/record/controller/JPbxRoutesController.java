/*
 * Handles PBX trunk routes and the SIP transport setting, both stored as route entities that are
 * told apart by type. PBX routes can be listed, fetched by id, upserted in bulk and deleted. The
 * SIP transport is a single row whose port is also copied onto every PBX route. The two save paths
 * share that port: savePbxRoutes reads it from the SIP_TRANSPORT row, and saveSipSetting writes
 * the new port onto the existing PBX routes, so both kinds carry the same port whichever is saved
 * later.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.dto.JPbxRouteDto;
import com.obroro.apphost.record.dto.JSipSettingDto;
import com.obroro.apphost.record.entity.JAsteriskRoute;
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
@RequestMapping("/api/v1")
public class JPbxRoutesController {

  private final Logger LOGGER = LoggerFactory.getLogger(JPbxRoutesController.class);

  @Autowired
  private IAsteriskRouteService asteriskRouteService;

  @GetMapping(value = "/trunk/pbx")
  public ResponseEntity<JResponse<List<JAsteriskRoute>>> listPbxRoutes() {

    JResponse<List<JAsteriskRoute>> response = new JResponse<>();

    LOGGER.info("Getting all pbx routes");

    response.setData(asteriskRouteService.findAllByType(EType.PBX));

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @GetMapping(value = "/trunk/pbx/{id}")
  public ResponseEntity<JResponse<JAsteriskRoute>> getPbxRoute(@PathVariable Integer id) {

    JResponse<JAsteriskRoute> response = new JResponse<>();

    LOGGER.info("Getting pbx route by id: " + id);

    // An unknown id still gives 200, with the data left unset.
    asteriskRouteService.findById(id).ifPresent(found -> response.setData(found));

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @Transactional
  @PostMapping(value = "/trunk/pbx")
  public ResponseEntity<JResponse<List<JAsteriskRoute>>> savePbxRoutes(
      @Valid @RequestBody JListWrapper<JPbxRouteDto> dtoList, BindingResult result) {

    JResponse<List<JAsteriskRoute>> response = new JResponse<>();

    // An invalid body gets status 500 with the validation messages, and no route is saved.
    if (result.hasErrors()) {

      result.getAllErrors().forEach(error -> {

        LOGGER.error(error.getDefaultMessage(), error);
        response.getErrors().add(error.getDefaultMessage());
      });

      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    try {
      response.setData(savePbxRoutes(dtoList.getList()));

    } catch (Exception ex) {

      // A caught exception would otherwise let the transaction commit. Rollback-only undoes the
      // routes the helper already saved, so a name clash in any item leaves none of the list
      // stored.
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @PostMapping(value = "/sip-port/pbx")
  public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveSipSetting(
      @Valid @RequestBody JListWrapper<JSipSettingDto> dtoList, BindingResult result) {

    JResponse<List<JAsteriskRoute>> response = new JResponse<>();

    if (result.hasErrors()) {

      result.getAllErrors().forEach(error -> {
        LOGGER.error(error.getDefaultMessage(), error);
        response.getErrors().add(error.getDefaultMessage());
      });

      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    try {
      response.setData(this.saveSipSetting(dtoList.getList()));
    } catch (Exception ex) {

      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @DeleteMapping(value = "/trunk/pbx")
  public ResponseEntity<JResponse<String>> deletePbxRoute(@RequestParam int id) {

    JResponse<String> response = new JResponse<>();

    try {
      LOGGER.info("Deleting pbx route by id: " + id);

      Optional<JAsteriskRoute> find = asteriskRouteService.findById(id);

      // A missing id is turned into an exception, so the reply is 500 with "Route already
      // deleted!". On success the data names the deleted route's user.
      if (!find.isPresent()) {

        throw new Exception("Route already deleted!");
      }

      JAsteriskRoute asteriskRoute = find.get();

      asteriskRouteService.deleteById(asteriskRoute.getId());

      response.setData("Route " + asteriskRoute.getUser() + " deleted successfully!");

    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * Upserts each PBX route keyed by the DTO id and checks user names for clashes.
   */
  @Transactional
  private List<JAsteriskRoute> savePbxRoutes(List<JPbxRouteDto> dtoList) throws Exception {

    LOGGER.info("Saving pbx route");

    List<JAsteriskRoute> saveList = new ArrayList<>();
    List<String> error = new ArrayList<>();

    dtoList.forEach(item -> {

      Optional<JAsteriskRoute> find = asteriskRouteService.findByUser(item.getUser());

      // A stored route with the same user blocks the item unless it is that same record, meaning
      // the item is an update. A new item (null id) whose user already exists always clashes,
      // because equals(null) is false.
      if (find.isPresent() && !find.get().getId().equals(item.getId())) {

        error.add("Route " + item.getUser() + " already exists!");
      } else {

        JAsteriskRoute asteriskRoute = new JAsteriskRoute();
        asteriskRoute.setId(item.getId());
        asteriskRoute.setUser(item.getUser());
        asteriskRoute.setPassword(item.getPassword());
        asteriskRoute.setIp(item.getIp());
        asteriskRoute.setType(EType.PBX);
        asteriskRoute.setSessionTimer(ESessionTimer.valueOf(item.getSessionTimer()));

        // The port comes from the SIP_TRANSPORT row, the last one if there are several; with none
        // stored, the port is not set.
        asteriskRouteService.findAllByType(EType.SIP_TRANSPORT)
            .forEach(sipConfig -> asteriskRoute.setPort(sipConfig.getPort()));

        // The DTO carries no parent links, so for an update they are copied from the stored
        // record. Without this, the save would replace them with whatever a fresh entity holds.
        if (item.getId() != null) {

          asteriskRouteService.findById(item.getId()).ifPresent(aux -> {
            asteriskRoute.setAsteriskRouteParent(aux.getAsteriskRouteParent());
            asteriskRoute.setGroupParent(aux.getGroupParent());
          });
        }

        asteriskRoute.setSendCidNum(item.isSendCidNum());

        saveList.add(asteriskRouteService.save(asteriskRoute));
      }
    });

    // All items are processed before this check, so messages naming each clashing user are
    // gathered, yet only a fixed message is thrown. The handler then rolls back the whole list.
    if (error.size() > 0) {

      throw new Exception("Não pode criar usuários com mesmo nome!");
    }

    return saveList;
  }

  /**
   * Upserts the single SIP_TRANSPORT row and pushes its port onto every PBX route.
   */
  @Transactional
  private List<JAsteriskRoute> saveSipSetting(List<JSipSettingDto> dtoList) throws Exception {
    LOGGER.info("Saving sip port");

    List<JAsteriskRoute> saveList = new ArrayList<>();

    dtoList.forEach(item -> {

      JAsteriskRoute aux = new JAsteriskRoute();
      aux.setIp(item.getIp());
      aux.setLocalIp(item.getLocalIp());
      aux.setPort(item.getPort());
      aux.setType(EType.SIP_TRANSPORT);

      List<JAsteriskRoute> asteriskRouteList = asteriskRouteService.findAllByType(EType.SIP_TRANSPORT);

      // Reuses the stored row's id (the last one if there are several) so that save updates it;
      // only when none exists is the DTO's id used.
      if (asteriskRouteList.size() > 0) {
        asteriskRouteList.forEach(asteriskRoute -> aux.setId(asteriskRoute.getId()));
      } else {
        aux.setId(item.getId());
      }

      List<JAsteriskRoute> asteriskRoutes = new ArrayList<>();

      // Each PBX route gets the new port and all of them are saved together, matching the port
      // that savePbxRoutes reads for routes saved later.
      asteriskRouteService.findAllByType(EType.PBX).forEach(route -> {

        route.setPort(item.getPort());
        asteriskRoutes.add(route);
      });

      asteriskRouteService.saveAll(asteriskRoutes);

      saveList.add(asteriskRouteService.save(aux));
    });

    return saveList;
  }
}
