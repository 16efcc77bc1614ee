/*
 * REST endpoints under /api/v1/incoming read and write routes of type "PBX_IN" through
 * IAsteriskRouteService. The GET returns one such route. The POST turns each posted DTO into a
 * route with that type and a fixed expiration time, and reuses the id of a stored PBX_IN route
 * when one exists, so a post writes onto that row instead of adding another.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JIncomingDTO;
import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.entity.JAsteriskRoute;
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
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1")
public class JIncomingController {

	private final Logger LOGGER = LoggerFactory.getLogger(JIncomingController.class);

	@Autowired
	private IAsteriskRouteService asteriskRouteService;

	@GetMapping(value = "/incoming")
	public ResponseEntity<JResponse<JAsteriskRoute>> getIncoming() {
		final JResponse<JAsteriskRoute> response = new JResponse<>();
		LOGGER.info("Getting incoming");
		// If several PBX_IN routes exist, each one overwrites the data in turn and the last in the
		// service's list is returned; with none, data stays unset and the status is still 200.
		this.asteriskRouteService.findAllByType("PBX_IN").forEach(asteriskRoute -> {
			response.setData(asteriskRoute);
		});
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@PostMapping(value = "/incoming")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveIncoming(@Valid @RequestBody JListWrapper<JIncomingDTO> dto, BindingResult result) {

		final JResponse<List<JAsteriskRoute>> response = new JResponse<>();

		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		// Any failure answers 500 with its message; this path marks no transaction for rollback.
		try {
			response.setData(saveIncoming(dto.getList()));
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@Transactional
	private List<JAsteriskRoute> saveIncoming(List<JIncomingDTO> dtoList) throws Exception {

		LOGGER.info("Saving incoming");
		List<JAsteriskRoute> saveList = new ArrayList<JAsteriskRoute>();

		dtoList.forEach(item -> {
			JAsteriskRoute aux = new JAsteriskRoute();
			aux.setIp(item.getIp());
			aux.setLocalIp(item.getIp());
			aux.setPort(item.getPort());
			// Expiration is always 180 and the type always "PBX_IN", whatever the DTO holds.
			aux.setExpirationTime(180);
			aux.setType("PBX_IN");
			aux.setSessionTimer(item.getSessionTimer());
			aux.setConnectionType(item.getConnectionType());

			// The lookup runs once per item inside the loop, after any earlier item of the same
			// list was saved. With no stored PBX_IN route, the item keeps the id from its DTO.
			List<JAsteriskRoute> asteriskRouteList = this.asteriskRouteService.findAllByType("PBX_IN");
			if (asteriskRouteList.size() > 0) {
				// With several matches the id of the last one wins, so every item in the list is
				// saved under that single id.
				asteriskRouteList.forEach(asteriskRoute -> {
					aux.setId(asteriskRoute.getId());
				});
			} else {
				aux.setId(item.getId());
			}
			saveList.add(this.asteriskRouteService.save(aux));
		});
		return saveList;
	}
}
