/*
 * Manages route records of type CHIPWAY through IAsteriskRouteService: listing them, fetching one
 * by id, creating or updating them in batches, and deleting them. A save request carries a list of
 * DTOs. Each DTO is mapped onto a new JAsteriskRoute and saved, and user names must be unique
 * across routes. The POST handler runs in a transaction and marks it for rollback when the batch
 * fails, so the saves made during that batch are undone. Handlers answer 200 with data on success
 * and 500 with messages in errors otherwise.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JChipwayRouteDTO;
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
@RequestMapping("/api/v1")
public class JChipwayRoutesController {

	private final Logger LOGGER = LoggerFactory.getLogger(JChipwayRoutesController.class);

	@Autowired
	private IAsteriskRouteService asteriskRouteService;

	@GetMapping("/trunk/chipway")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> listChipwayRoutes() {
		JResponse<List<JAsteriskRoute>> response = new JResponse<>();
		LOGGER.info("Getting all chipway routes");
		// The filter uses the literal CHIPWAY, the same type value that saveChipwayRoutes writes.
		response.setData(asteriskRouteService.findAllByType("CHIPWAY"));
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@GetMapping("/trunk/chipway/{id}")
	public ResponseEntity<JResponse<JAsteriskRoute>> getChipwayRouteById(@PathVariable Integer id) {
		JResponse<JAsteriskRoute> response = new JResponse<>();
		LOGGER.info("Getting chipway route by id: " + id);
		// The lookup is by id alone, so a route of another type is also returned. A missing id
		// gives 200 with no data.
		asteriskRouteService.findById(id).ifPresent(found -> {
			response.setData(found);
		});
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@Transactional
	@PostMapping("/trunk/chipway")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveChipwayRoute(
			@Valid @RequestBody JListWrapper<JChipwayRouteDTO> dtoList, BindingResult result) {
		JResponse<List<JAsteriskRoute>> response = new JResponse<>();

		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});

			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
        
        try {
            response.setData(saveChipwayRoutes(dtoList.getList()));
        } catch (Exception ex) {
            // Marking the transaction rollback-only, rather than rethrowing, lets the handler
            // still return its own 500 body while the transaction opened by @Transactional is
            // discarded when the method exits.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getLocalizedMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
        
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

	@DeleteMapping("/trunk/chipway")
	public ResponseEntity<JResponse<String>> deleteChipwayRoute(@RequestParam int id) {
		JResponse<String> response = new JResponse<>();

		try {
			LOGGER.info("Deleting chipway route by id: " + id);
			Optional<JAsteriskRoute> find = asteriskRouteService.findById(id);
			if (!find.isPresent()) {
				throw new Exception("Route already deleted!");
			}
			JAsteriskRoute asteriskRoute = find.get();
			// The row is deleted outright, unlike the unbinding in the bind endpoint. The user
			// name in the message comes from the entity that was loaded before the deletion.
			asteriskRouteService.deleteById(asteriskRoute.getId());
			response.setData("Route " + asteriskRoute.getUser() + " deleted successfully!");

		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@Transactional
	private List<JAsteriskRoute> saveChipwayRoutes(List<JChipwayRouteDTO> dtoList) throws Exception {
		LOGGER.info("Saving chipway route");
		List<JAsteriskRoute> saveList = new ArrayList<>();
		List<String> error = new ArrayList<>();

		// Each DTO is checked against the route that already holds its user name. A match with a
		// different id counts as a duplicate, while a match with the same id is the route being
		// edited. For example, user 2001 held by id 7 is accepted for item id 7 and rejected for
		// item id 8. Duplicates are collected instead of thrown at once, so later items in the
		// loop are still saved.
		dtoList.forEach(item -> {
			Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findByUser(item.getUser());
			if (asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
				error.add("Route " + item.getUser() + " already exists!");
			} else {
				// A fresh entity is built from the DTO instead of loading the stored one, and
				// item.getIp() fills both ip and localIp.
				JAsteriskRoute aux = new JAsteriskRoute();
				aux.setId(item.getId());
				aux.setUser(item.getUser());
				aux.setPassword(item.getPassword());
				aux.setIp(item.getIp());
				aux.setLocalIp(item.getIp());
				aux.setPort(item.getPort());
				aux.setExpirationTime(item.getExpirationTime());
				aux.setType("CHIPWAY");
				aux.setGroup(item.getGroup());
				aux.setSessionTimer(item.getSessionTimer());
				aux.setSendCidNum(item.isSendCidNum());
				aux.setSendCidNumInbound(item.isSendCidNumInbound());
				aux.setConnectionType(item.getConnectionType());
				saveList.add(asteriskRouteService.save(aux));
			}
		});

		// Any duplicate fails the whole batch, and only this single message reaches the caller.
		// The caller's rollback then undoes the saves made in the loop above.
		if (error.size() > 0) {
			throw new Exception("Não pode criar usuários com mesmo nome!");
		}
		return saveList;
	}
}
