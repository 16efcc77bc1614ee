/*
 * Serves HTTP endpoints that read and change the parent link of an existing route record, where a
 * route points either to a group or to another route, never both. Each handler wraps its result or
 * error messages in a JResponse and answers 200 on success, or 500 on a validation failure or a
 * caught exception. Binding and unbinding both load the route by id and write it back through
 * IAsteriskRouteService, so they only change the link fields of a route that already exists. A
 * separate endpoint asks the service to generate routes.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JBindDTO;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.entity.JGroup;
import com.obroro.apphost.record.services.IAsteriskRouteService;

import java.io.IOException;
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

@RestController
@RequestMapping("/api/v1")
public class JBindController {

	private final Logger LOGGER = LoggerFactory.getLogger(JBindController.class);

	@Autowired
	private IAsteriskRouteService asteriskRouteService;

	@GetMapping("/bind")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> listBind() {
		JResponse<List<JAsteriskRoute>> response = new JResponse<>();
		LOGGER.info("Getting all bind");
		// The list is whatever the service's findAllBinded returns; nothing is filtered here.
		response.setData(asteriskRouteService.findAllBinded());
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@GetMapping("/bind/{id}")
	public ResponseEntity<JResponse<JAsteriskRoute>> getBindById(@PathVariable Integer id) {
		JResponse<JAsteriskRoute> response = new JResponse<>();
		LOGGER.info("Getting bind route by id: " + id);
		// When no route has this id, the body carries no data but the status is still 200, so
		// callers must check for empty data rather than the status.
		asteriskRouteService.findById(id).ifPresent(found -> {
			response.setData(found);
		});
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@PostMapping("/bind")
	public ResponseEntity<JResponse<JAsteriskRoute>> saveBind(@Valid @RequestBody JBindDTO dto, BindingResult result) {
		JResponse<JAsteriskRoute> response = new JResponse<>();

		// Validation failures come back as 500 with one entry per error message, and no save is
		// attempted.
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});

			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		try {
			response.setData(saveBind(dto));

		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@DeleteMapping("/bind")
	public ResponseEntity<JResponse<String>> deleteBind(@RequestParam int id) {
		JResponse<String> response = new JResponse<>();

		try {
			LOGGER.info("Deleting voip route by id: " + id);
			// Unbinding does not remove the row: it clears both parent links and saves the route,
			// so the route can be bound again later. A missing id raises an exception that the
			// catch turns into a 500.
			Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findById(id);
			if (!asteriskRoute.isPresent()) {
				throw new Exception("Route id " + id + " not found!");
			}
			JAsteriskRoute aux = asteriskRoute.get();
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

	/**
	 * Rebinds an existing route. Type CHIPWAY links it to a group built from dto.getParent(), and
	 * any other type links it to a route built from that value. For example, type CHIPWAY with
	 * parent 5 sets a group made from 5 and clears the route parent. The other parent is always
	 * set to null first, so the route keeps at most one parent.
	 */
	private JAsteriskRoute saveBind(JBindDTO dto) throws Exception {
		LOGGER.info("Saving bind");

		Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findById(dto.getId());
		if (asteriskRoute.isPresent()) {
			JAsteriskRoute aux = asteriskRoute.get();
			// A null type throws at this call, and the caller's catch reports it as a 500.
			if (dto.getType().equals("CHIPWAY")) {
				aux.setAsteriskRouteParent(null);
				aux.setGroupParent(new JGroup(dto.getParent()));
			} else {
				aux.setGroupParent(null);
				aux.setAsteriskRouteParent(new JAsteriskRoute(dto.getParent()));
			}
			return asteriskRouteService.save(aux);
		} else {
			throw new Exception("Route id " + dto.getId() + " not found!");
		}
	}

	@PostMapping("/generate")
	public ResponseEntity<JResponse<String>> generateRoute() {
		JResponse<String> response = new JResponse<>();

		try {
			// Only IOException is caught here. On success the body has neither data nor errors; on
			// failure it carries a fixed message followed by the exception's own message.
			asteriskRouteService.generateRoutes();
		} catch (IOException ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add("Error generating file");
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

}
