/*
 * Serves route endpoints under /api/v1 that work across route types. They list routes, optionally
 * filtered by one or more types, fetch a route by id, delete one, and ask the route service to
 * send a register for a named user. Deleting first clears the parent link on every child route and
 * saves those children, then removes the route itself, all inside the transaction of the DELETE
 * handler.
 */
package com.obroro.apphost.record.api.v1;

import com.google.common.collect.Lists;
import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.services.IAsteriskRouteService;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/api/v1"})
public class JTrunkRoutesController {

  private final Logger LOGGER = LoggerFactory.getLogger(JTrunkRoutesController.class);

  @Autowired
  private IAsteriskRouteService asteriskRouteService;

  @GetMapping(value = {"/routes"})
  public ResponseEntity<JResponse<List<JAsteriskRoute>>> listTrunkRoutes(@RequestParam(required = false) String[] types) {
    JResponse<List<JAsteriskRoute>> response = new JResponse<>();
    // Without the types parameter, every route is returned. With it, one query runs per listed
    // type and the results are concatenated in request order, so a type given twice, as
    // types=VOIP&types=VOIP, lists its routes twice.
    if (types == null) {
      LOGGER.info("Getting all trunk routes");
      response.setData(this.asteriskRouteService.findAll());
    } else {
      LOGGER.info("Getting all trunk routes" + " with type " + Arrays.toString(types));
      List<JAsteriskRoute> route = new ArrayList<>();
      for (String type : types) {
        route.addAll(this.asteriskRouteService.findAllByType(type));
      }
      response.setData(Lists.newArrayList(route));
    }
    return ResponseEntity.status(HttpStatus.OK.value()).body(response);
  }

  @GetMapping(value = {"/routes/{id}"})
  public ResponseEntity<JResponse<JAsteriskRoute>> getTrunkRouteById(@PathVariable int id) {
    JResponse<JAsteriskRoute> response = new JResponse<>();
    LOGGER.info("Getting trunk route by id: " + id);
    // An unknown id still yields status 200 with no data.
    this.asteriskRouteService.findById(Integer.valueOf(id))
        .ifPresent(found -> response.setData(found));
    return ResponseEntity.status(HttpStatus.OK.value()).body(response);
  }

  @Transactional
  @DeleteMapping(value = {"/routes"})
  public ResponseEntity<JResponse<String>> deleteTrunkRoute(@RequestParam int id) {
    JResponse<String> response = new JResponse<String>();
    try {
      LOGGER.info("Deleting trunk route by id: " + id);
      Optional<JAsteriskRoute> asteriskRoute = this.asteriskRouteService.findById(Integer.valueOf(id));
      if (!asteriskRoute.isPresent()) {
        // Raised and caught below, which turns a missing id into a 500 response carrying this
        // text.
        throw new Exception("Route already deleted!");
      }
      JAsteriskRoute aux = asteriskRoute.get();
      // detach child routes before removing their parent
      if (aux.getJAsteriskRouteList() != null && !aux.getJAsteriskRouteList().isEmpty()) {
        List<JAsteriskRoute> auxList = new ArrayList<>();
        for (JAsteriskRoute ar : aux.getJAsteriskRouteList()) {
          ar.setAsteriskRouteParent(null);
          auxList.add(ar);
        }
        auxList = this.asteriskRouteService.saveAll(auxList);
      }
      this.asteriskRouteService.deleteById(aux.getId());
      response.setData("Route " + aux.getUser() + " deleted successfully!");
      // This replaces the message set on the line above, so a successful delete reports this fixed
      // text.
      response.setData("Delete successful!");
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).body(response);
    }
    return ResponseEntity.status(HttpStatus.OK.value()).body(response);
  }

  @PostMapping(value = {"/send-register"})
  public ResponseEntity<JResponse<JAsteriskRoute>> sendRegister(@RequestBody String user) {
    JResponse<JAsteriskRoute> response = new JResponse<>();
    LOGGER.info("Reloading route by name: " + user);
    this.asteriskRouteService.sendRegister(user);
    return ResponseEntity.status(HttpStatus.OK.value()).body(response);
  }
}
