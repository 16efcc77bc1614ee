/*
 * Serves REST endpoints under /api/v1/trunk/voip to list, fetch, save and delete VoIP routes, with
 * each reply wrapped in a JResponse that holds data or error messages. All storage goes through
 * the injected IAsteriskRouteService. Saving takes a list of DTOs, rejects user names owned by
 * another route, maps the rest onto JAsteriskRoute entities and saves them one by one. On any
 * failure it marks the transaction for rollback and answers 500.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.dto.JVoipRouteDto;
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
public class JVoipRoutesController {
	
	private final Logger LOGGER = LoggerFactory.getLogger(JVoipRoutesController.class);
	
	@Autowired
	private IAsteriskRouteService asteriskRouteService;
	
	@GetMapping("/trunk/voip")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> listVoipRoutes() {
		JResponse<List<JAsteriskRoute>> response = new JResponse<List<JAsteriskRoute>>();
		LOGGER.info("Getting all voip routes");
		// Only routes stored with EType.VOIP are returned, and saveVoipRoutes always sets that
		// type.
		response.setData(this.asteriskRouteService.findAllByType(EType.VOIP));
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@GetMapping("/trunk/voip/{id}")
	public ResponseEntity<JResponse<JAsteriskRoute>> getVoipRouteById(@PathVariable Integer id) {
		JResponse<JAsteriskRoute> response = new JResponse<JAsteriskRoute>();
		LOGGER.info("Getting voip route by id: " + id);
		// An unknown id still answers 200, with the response data left unset.
		this.asteriskRouteService.findById(id).ifPresent(found -> {
			response.setData(found);
		});
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@PostMapping("/trunk/voip")
	@Transactional
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveVoipRoute(
			@Valid @RequestBody JListWrapper<JVoipRouteDto> dtoList, BindingResult result) {

		JResponse<List<JAsteriskRoute>> response = new JResponse<List<JAsteriskRoute>>();
		// Bean validation failures are collected into the error list and answered with 500, before
		// any lookup or save runs.
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		try {
			response.setData(this.saveVoipRoutes(dtoList.getList()));
		} catch (Exception ex) {
			// Marks the transaction opened by this method's @Transactional for rollback, so saves
			// already made for earlier items in the list are undone when a later item fails.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@DeleteMapping("/trunk/voip")
	public ResponseEntity<JResponse<String>> deleteVoipRoute(@RequestParam int id) {
		JResponse<String> response = new JResponse<String>();
		try {
			LOGGER.info("Deleting voip route by id: " + id);
			Optional<JAsteriskRoute> find = this.asteriskRouteService.findById(id);
			if (!find.isPresent()) {
				// A missing id becomes an exception, so the catch block turns it into a 500 with
				// this message.
				throw new Exception("Route already deleted!");
			}
			JAsteriskRoute asteriskRoute = find.get();
			this.asteriskRouteService.deleteById(asteriskRoute.getId());
			response.setData("Route " + asteriskRoute.getUser() + " deleted successfully!");
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	/**
	 * The mapping and lookup exceptions thrown inside forEach, such as from valueOf or parseInt,
	 * are not caught here. They propagate straight to saveVoipRoute's catch block.
	 */
	@Transactional
	private List<JAsteriskRoute> saveVoipRoutes(List<JVoipRouteDto> dtoList) throws Exception {
		LOGGER.info("Saving voip route");
		List<JAsteriskRoute> saveList = new ArrayList<JAsteriskRoute>();
		List<String> error = new ArrayList<String>();
		dtoList.forEach(item -> {
			Optional<JAsteriskRoute> find = this.asteriskRouteService.findByUser(item.getUser());
			// A user name clashes only when its stored route has a different id. For example, a
			// DTO with id 9 whose user is held by route 7 clashes, and so does a DTO with a null
			// id whose user already exists. A DTO with id 7 updates route 7.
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
				asteriskRoute.setType(EType.VOIP);
				// valueOf needs the exact constant name, for example "YES". Any other string, or
				// null, throws and fails the whole request.
				asteriskRoute.setSessionTimer(ESessionTimer.valueOf(item.getSessionTimer()));
				// A non-numeric or null frequency throws NumberFormatException here.
				asteriskRoute.setQualifyFrequency(Integer.parseInt(item.getQualifyFrequency()));
				// For an existing route, the stored child route list is copied onto the new entity
				// so that saving the rebuilt object keeps it.
				if (item.getId() != null) {
					this.asteriskRouteService.findById(item.getId()).ifPresent(aux ->  {
						asteriskRoute.setJAsteriskRouteList(aux.getJAsteriskRouteList());
					});
				}
				asteriskRoute.setSendCidNum(item.isSendCidNum());
				asteriskRoute.setSendCidNumInbound(item.isSendCidNumInbound());
				saveList.add(this.asteriskRouteService.save(asteriskRoute));
			}
		});
		// Clashing items are skipped while the others are still saved. The single exception thrown
		// here then makes the caller roll all of them back.
		if (error.size() > 0) {
			throw new Exception("Não pode criar usuários com mesmo nome!");
		}
		return saveList;
	}
}
