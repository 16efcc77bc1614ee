/*
 * REST endpoints under /api/v1/trunk/sip-trunk list, fetch, save and delete routes of type
 * SIP_TRUNK through IAsteriskRouteService, wrapping results or error messages in a JResponse.
 * Saving takes a wrapped list of DTOs and passes it to a private helper that checks user
 * uniqueness and builds the entities, while the endpoint owns the transaction and forces a
 * rollback when the helper throws. Lookup by id and deletion go straight to the service.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.dto.JSipTrunkRouteDto;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.enums.EType;
import com.obroro.apphost.record.responses.JResponse;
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
public class JSipTrunkRoutesController {

	private final Logger LOGGER = LoggerFactory.getLogger(JSipTrunkRoutesController.class);

	@Autowired
	private IAsteriskRouteService asteriskRouteService;

	@GetMapping(value = "/trunk/sip-trunk")
	public ResponseEntity<JResponse<Iterable<JAsteriskRoute>>> listSipTrunkRoutes() {
		JResponse<Iterable<JAsteriskRoute>> response = new JResponse<>();
		LOGGER.info("Getting all sip trunk routes");

		// The service is asked only for routes of the SIP_TRUNK type.
		response.setData(asteriskRouteService.findAll(EType.SIP_TRUNK));
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@GetMapping(value = "/trunk/sip-trunk/{id}")
	public ResponseEntity<JResponse<JAsteriskRoute>> getSipTrunkRouteById(@PathVariable Integer id) {
		JResponse<JAsteriskRoute> response = new JResponse<>();
		LOGGER.info("Getting sip trunk route by id: " + id);

		// When no route has this id, data is left unset and the reply is still 200.
		asteriskRouteService.findById(id).ifPresent(found -> response.setData(found));

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@Transactional
	@PostMapping(value = "/trunk/sip-trunk")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveSipTrunkRoute(
			@Valid @RequestBody JListWrapper<JSipTrunkRouteDto> dtoList, BindingResult result) {
		JResponse<List<JAsteriskRoute>> response = new JResponse<>();
		// Bean validation failures are reported as a list of messages, and nothing is saved.
		if (result.hasErrors()) {
			result.getAllErrors().forEach((error) -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		try {
			response.setData(saveSipTrunkRoutes(dtoList.getList()));
		} catch (Exception ex) {
			// The exception is caught here, so the transaction would otherwise commit. Marking it
			// rollback-only undoes the routes the helper saved before it threw.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@DeleteMapping(value = "/trunk/sip-trunk")
	public ResponseEntity<JResponse<String>> deleteSipTrunkRoute(@RequestParam int id) {
		JResponse<String> response = new JResponse<>();
		try {
			LOGGER.info("Deleting sip trunk route by id: " + id);

			Optional<JAsteriskRoute> find = asteriskRouteService.findById(id);

			if (!find.isPresent()) {
				// A missing id is reported as an error message with status 500, not as 404.
				throw new Exception("Route already deleted!");
			}

			JAsteriskRoute asteriskRoute = find.get();

			asteriskRouteService.deleteById(asteriskRoute.getId());

			// The confirmation names the route by its user, read before the delete.
			response.setData("Route " + asteriskRoute.getUser() + " deleted successfully!");
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@Transactional
	private List<JAsteriskRoute> saveSipTrunkRoutes(List<JSipTrunkRouteDto> dtoList) throws Exception {
		LOGGER.info("Saving sip trunk route");

		List<JAsteriskRoute> saveList = new ArrayList<>();

		List<String> error = new ArrayList<>();
		// Each DTO is checked and saved in turn, and conflicts are only collected. The exception
		// comes after the loop, so items after a conflicting one are still saved until the caller
		// rolls back.
		dtoList.forEach(item -> {
			Optional<JAsteriskRoute> find = asteriskRouteService.findByUser(item.getUser());

			if (find.isPresent()) {
				// A user that already exists may only be resent with that route's id. For example,
				// with user 100 stored as id 5, a DTO with user 100 and id 5 updates it, while id
				// 7 or a null id records a conflict.
				if (!find.get().getId().equals(item.getId())) {
					error.add("Route " + item.getUser() + " already exists!");
					return;
				}
			}

			JAsteriskRoute asteriskRoute = new JAsteriskRoute();
			asteriskRoute.setId(item.getId());
			asteriskRoute.setUser(item.getUser());
			asteriskRoute.setIp(item.getIp());
			asteriskRoute.setLocal(item.getLocal());
			asteriskRoute.setPort(item.getPort());
			// The type is fixed here, whatever the DTO carries.
			asteriskRoute.setType(EType.SIP_TRUNK);

			if (item.getId() != null) {
				// For an update, the stored route's nested route list is copied onto the new
				// object, so saving it keeps those links.
				asteriskRouteService.findById(item.getId())
						.ifPresent(aux -> asteriskRoute.setJAsteriskRouteList(aux.getJAsteriskRouteList()));
			}

			saveList.add(asteriskRouteService.save(asteriskRoute));
		});

		// The message is generic, and the per-user texts in the error list are not passed on.
		if (error.size() > 0)
			throw new Exception("Can't create route with same user");

		return saveList;
	}
}
