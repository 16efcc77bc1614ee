/*
 * Manages stored JNoRecExtension records through REST: adding extensions, listing them all, and
 * deleting them by id. Both POST handlers validate the wrapped list, hand it to a private helper,
 * and turn any exception the helper throws into a 500 response whose errors list carries the
 * exception message. Each helper walks the whole list, performs the operations it can, and gathers
 * a message for each item it cannot handle. At the end it throws one exception carrying all of
 * those messages.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.dto.JNoRecExtenDto;
import com.obroro.apphost.record.entity.JNoRecExtension;
import com.obroro.apphost.record.services.INoRecExtenService;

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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class JNoRecExtenController {

  private final Logger LOGGER = LoggerFactory.getLogger(JNoRecExtenController.class);

  @Autowired
  private INoRecExtenService repoNoRecExten;

  @PostMapping(value = "/exten/add")
  public ResponseEntity<JResponse<List<JNoRecExtension>>> saveExtensions(
      @Valid @RequestBody JListWrapper<JNoRecExtenDto> extendtoList, BindingResult result) {

    JResponse<List<JNoRecExtension>> response = new JResponse<>();

    // Bean-validation failures are answered with 500 and the collected default messages, before
    // any extension is touched.
    if (result.hasErrors()) {
      result.getAllErrors().forEach(error -> {
        LOGGER.error(error.getDefaultMessage(), error);
        response.getErrors().add(error.getDefaultMessage());
      });
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    try {
      response.setData(this.saveExtensions(extendtoList.getList()));

    } catch (Exception ex) {

      LOGGER.error(ex.getLocalizedMessage(), ex);
      // The exception message is the bracketed list built by the helper, e.g. "[Extension 200
      // already exists!]", and it becomes the single error entry.
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @GetMapping(value = "/exten/all")
  public ResponseEntity<JResponse<List<JNoRecExtension>>> getExtensions() {

    JResponse<List<JNoRecExtension>> response = new JResponse<>();
    LOGGER.info("Getting all extensions no recording");

    response.setData(repoNoRecExten.findAll());

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * Takes the same DTO type as the add endpoint, but only each item's id is read.
   */
  @PostMapping(value = "/exten/delete")
  public ResponseEntity<JResponse<List<JNoRecExtension>>> deleteTokgateRoute(
      @Valid @RequestBody JListWrapper<JNoRecExtenDto> extenIds, BindingResult result) {
    JResponse<List<JNoRecExtension>> response = new JResponse<>();

    if (result.hasErrors()) {
      result.getAllErrors().forEach(error -> {
        LOGGER.error(error.getDefaultMessage(), error);
        response.getErrors().add(error.getDefaultMessage());
      });
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    try {
      response.setData(this.deleteExtensions(extenIds.getList()));
    } catch (Exception ex) {

      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * Uniqueness is checked by extension value: an item whose extension is already stored is
   * reported instead of saved. Items before and after a duplicate are still saved, but the thrown
   * exception means the caller returns no data, not even for the saved ones.
   */
  private List<JNoRecExtension> saveExtensions(List<JNoRecExtenDto> dtoList) throws Exception {

    LOGGER.info("Saving extensions no recording");

    List<JNoRecExtension> saveList = new ArrayList<>();
    List<String> error = new ArrayList<>();

    dtoList.forEach(item -> {

      Optional<JNoRecExtension> noRec = repoNoRecExten.findByExtension(item.getExtension());

      if (!noRec.isPresent()) {

        JNoRecExtension aux = new JNoRecExtension();
        aux.setExtension(item.getExtension());
        aux.setParticipant(item.getParticipant());

        saveList.add(repoNoRecExten.save(aux));
      } else {
        error.add("Extension " + item.getExtension() + " already exists!");
      }
    });

    if (error.size() > 0) {

      // List.toString joins the messages inside brackets, so duplicates 200 and 201 give
      // "[Extension 200 already exists!, Extension 201 already exists!]".
      throw new Exception(error.toString());
    }

    return saveList;
  }

  /**
   * Looks each id up first so that the deleted entity can be returned in the response data. Ids
   * with no stored record are reported, while the found ones are still deleted before the
   * exception is thrown.
   */
  private List<JNoRecExtension> deleteExtensions(List<JNoRecExtenDto> dtoList) throws Exception {
    LOGGER.info("Remove extensions no recording");
    List<JNoRecExtension> saveList = new ArrayList<>();
    List<String> error = new ArrayList<>();

    dtoList.forEach(item -> {
      Optional<JNoRecExtension> noRec = repoNoRecExten.findById(item.getId());

      if (noRec.isPresent()) {

        repoNoRecExten.deleteById(item.getId());
        saveList.add(noRec.get());
      } else {
        error.add("Can't remove extension by id:" + item.getId());
      }
    });

    if (error.size() > 0) {

      throw new Exception(error.toString());
    }

    return saveList;
  }
}
