/*
 * REST endpoints under /api/v1/trunk/gateway list, fetch, bulk-save and delete routes through
 * IAsteriskRouteService, and wrap every result or error message in a JResponse. Listing always
 * asks for type "GATEWAY", while saving stores whatever type each DTO carries. A bulk save runs
 * inside the transaction opened on saveGatewayRoute. saveGatewayRoutes persists the items one by
 * one and throws at the end if any user name clashes, and the caller then marks that transaction
 * rollback-only.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JGatewayRouteDTO;
import com.obroro.apphost.record.dto.JListWrapper;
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
@RequestMapping(value = "/api/v1")
public class JGatewayRoutesController {

	private final Logger LOGGER = LoggerFactory.getLogger(JGatewayRoutesController.class);

	@Autowired
	private IAsteriskRouteService asteriskRouteService;

	@GetMapping(value = "/trunk/gateway")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> listGatewayRoutes() {

		JResponse<List<JAsteriskRoute>> response = new JResponse<>();

		LOGGER.info("Getting all gateway routes");
		// Only routes stored with type "GATEWAY" are returned; an empty list still answers 200.
		response.setData(this.asteriskRouteService.findAllByType("GATEWAY"));
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@GetMapping(value = "/trunk/gateway/{id}")
	public ResponseEntity<JResponse<JAsteriskRoute>> getGatewayRouteById(@PathVariable("id") Integer id) {

		final JResponse<JAsteriskRoute> response = new JResponse<>();

		LOGGER.info("Getting gateway route by id: " + id);
		// An unknown id is not treated as an error: data stays unset and the status is still 200.
		this.asteriskRouteService.findById(id).ifPresent(found -> {
			response.setData(found);
		});

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@PostMapping(value = "/trunk/gateway")
	@Transactional
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveGatewayRoute(
			@Valid @RequestBody JListWrapper<JGatewayRouteDTO> dtoList, BindingResult result) {

		final JResponse<List<JAsteriskRoute>> response = new JResponse<>();

		// Bean validation failures in the wrapped list are reported as 500, with every default
		// message in the errors list, and nothing is saved.
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		try {
			response.setData(saveGatewayRoutes(dtoList.getList()));
		} catch (Exception ex) {
			// This relies on the transaction started by this method's @Transactional. Marking it
			// rollback-only discards the rows saved before the duplicate check failed, while the
			// method still returns its own 500 body instead of rethrowing.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@DeleteMapping(value = "/trunk/gateway")
	public ResponseEntity<JResponse<String>> deleteGatewayRoute(@RequestParam int id) {

		final JResponse<String> response = new JResponse<>();

		try {
			LOGGER.info("Deleting gateway route by id: " + id);
			Optional<JAsteriskRoute> find = this.asteriskRouteService.findById(id);
			if (!find.isPresent()) {
				// A missing id is turned into an exception so that it reaches the catch block
				// below and answers 500 with this message.
				throw new Exception("Route already deleted!");
			}

			JAsteriskRoute asteriskRoute = find.get();
			this.asteriskRouteService.deleteById(asteriskRoute.getId());
			// The message uses the user name of the entity found above, read before the row was
			// deleted.
			response.setData("Route " + asteriskRoute.getUser() + " deleted successfully!");

		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@Transactional
	private List<JAsteriskRoute> saveGatewayRoutes(List<JGatewayRouteDTO> dtoList) throws Exception {

		LOGGER.info("Saving gateway route");
		List<JAsteriskRoute> saveList = new ArrayList<JAsteriskRoute>();
		List<String> error = new ArrayList<String>();

		// Items are checked and saved in request order. A clash is only recorded, so later items
		// are still processed and saved before the exception below.
		dtoList.forEach(item -> {
			Optional<JAsteriskRoute> find = this.asteriskRouteService.findByUser(item.getUser());
			// The same user name with the same id means an update of that row; a different id
			// means a duplicate. Example: a stored route has user "a" and id 5. An item ("a", 5)
			// is saved as an update, while ("a", null) or ("a", 7) adds an error, because 5 equals
			// neither null nor 7.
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
				asteriskRoute.setType(item.getType());
				asteriskRoute.setSessionTimer(item.getSessionTimer());
				asteriskRoute.setSendCidNum(item.isSendCidNum());
				asteriskRoute.setSendCidNumInbound(item.isSendCidNumInbound());
				asteriskRoute.setConnectionType(item.getConnectionType());

				// For an existing id, the related route list of the stored row is copied onto the
				// fresh object rather than left unset before saving.
				if (item.getId() != null) {
					this.asteriskRouteService.findById(item.getId()).ifPresent(aux -> {
						asteriskRoute.setJAsteriskRouteList(aux.getJAsteriskRouteList());
					});
				}
				saveList.add(this.asteriskRouteService.save(asteriskRoute));
			}
		});

		// A single clash fails the whole call with one generic message; the per-user messages
		// gathered in error are not returned.
		if (error.size() > 0) {
			throw new Exception("Não pode criar usuários com mesmo nome!");
		}

		return saveList;
	}
}
