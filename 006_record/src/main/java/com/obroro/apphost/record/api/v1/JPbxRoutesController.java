/*
 * Saves two kinds of Asterisk route rows: PBX trunk routes, and the single SIP_TRANSPORT row whose
 * port the PBX routes share. Each endpoint unwraps a list DTO and delegates to a private helper,
 * which turns every item into a JAsteriskRoute entity before saving it. A PBX save fails as a
 * whole when a route's user name belongs to a different existing route. A SIP save copies its port
 * onto every existing PBX route.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.record.dto.JListWrapper;
import com.obroro.apphost.record.dto.JPbxRouteDTO;
import com.obroro.apphost.record.dto.JSipSettingDTO;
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class JPbxRoutesController {

	private final Logger LOGGER = LoggerFactory.getLogger(JPbxRoutesController.class);

	@Autowired
	private IAsteriskRouteService asteriskRouteService;

	@Transactional(rollbackFor = Exception.class)
	@PostMapping("/trunk/pbx")
	public ResponseEntity<List<JAsteriskRoute>> savePbxRoutes(@Valid @RequestBody JListWrapper<JPbxRouteDTO> dtoList) throws Exception {
		// rollbackFor = Exception.class makes the checked exception thrown for duplicate users
		// roll back the routes already saved during this call.
		return ResponseEntity.status(HttpStatus.OK).body(savePbxRoutes(dtoList.getList()));
	}

	@PostMapping("/sip-port/pbx")
	public ResponseEntity<List<JAsteriskRoute>> saveSipSetting(@Valid @RequestBody JListWrapper<JSipSettingDTO> dtoList) throws Exception {
		return ResponseEntity.status(HttpStatus.OK).body(saveSipSetting(dtoList.getList()));
	}
	
	@Transactional
	private List<JAsteriskRoute> savePbxRoutes(List<JPbxRouteDTO> dtoList) throws Exception {
		this.LOGGER.info("Saving pbx route");
		List<JAsteriskRoute> saveList = new ArrayList<>();
		List<String> error = new ArrayList<>();
		dtoList.forEach(item -> {
			Optional<JAsteriskRoute> find = asteriskRouteService.findByUser(item.getUser());
			// The same user is allowed when it belongs to the route being edited, for example item
			// id 5 against stored route 5. A new item with a null id always clashes with an
			// existing user, because equals(null) is false.
			if (find.isPresent() && !find.get().getId().equals(item.getId())) {
				error.add("Route " + item.getUser() + " already exists!");
				// A duplicate only skips its own item. The other items are saved, and rolled back when
				// the exception is thrown at the end.
				return;
			}
			JAsteriskRoute asteriskRoute = new JAsteriskRoute();
			asteriskRoute.setId(item.getId());
			asteriskRoute.setUser(item.getUser());
			asteriskRoute.setPassword(item.getPassword());
			asteriskRoute.setLocalIp(item.getLocalIp());
			asteriskRoute.setType("PBX");
			asteriskRoute.setSessionTimer(item.getSessionTimer());
			asteriskRoute.setDigitTakeLine(item.getDigitTakeLine());
			// PBX routes take their port from the SIP_TRANSPORT rows. If several rows exist, the
			// last one wins; if there are none, the port stays unset.
			asteriskRouteService.findAllByType("SIP_TRANSPORT").forEach(sipConfig -> {
				asteriskRoute.setPort(sipConfig.getPort());
			});
			
			if(item.getId() != null) {
				// The parent route and group come from the stored row, because the DTO does not
				// carry them and the rebuilt entity would otherwise have none.
				asteriskRouteService.findById(item.getId()).ifPresent(aux -> {
					asteriskRoute.setAsteriskRouteParent(aux.getAsteriskRouteParent());
					asteriskRoute.setGroupParent(aux.getGroupParent());
				});
				
			}
			
			asteriskRoute.setSendCidNum(item.isSendCidNum());
			
			saveList.add(asteriskRouteService.save(asteriskRoute));
		});
		// Any duplicate fails the whole request, and the per-item messages collected in error are
		// not put into the exception text.
		if (error.size() > 0) {
			throw new Exception("Não pode criar usuários com mesmo nome!");
		}
		return saveList;
	}

	@Transactional
	private List<JAsteriskRoute> saveSipSetting(List<JSipSettingDTO> dtoList) throws Exception {
		this.LOGGER.info("Saving sip port");
		List<JAsteriskRoute> saveList = new ArrayList<>();
		dtoList.forEach(item -> {
			JAsteriskRoute aux = new JAsteriskRoute();
			aux.setIp(item.getIp());
			aux.setLocalIp(item.getLocalIp());
			aux.setPort(item.getPort());
			aux.setType("SIP_TRANSPORT");
			// When a SIP_TRANSPORT row exists, its id is reused so the save targets that row; only
			// when none exists is the DTO's id used.
			List<JAsteriskRoute> asteriskRouteList = asteriskRouteService.findAllByType("SIP_TRANSPORT");
			if(asteriskRouteList.size() > 0) {
				asteriskRouteList.forEach(asteriskRoute -> {
					aux.setId(asteriskRoute.getId());
				});
			} else {
				aux.setId(item.getId());
			}
			List<JAsteriskRoute> asteriskRoutes = new ArrayList<>();
			// Every PBX route is given the new SIP port, so the trunk routes follow the transport
			// setting.
			asteriskRouteService.findAllByType("PBX").forEach(route -> {
				route.setPort(item.getPort());
				asteriskRoutes.add(route);
			});
			asteriskRouteService.saveAll(asteriskRoutes);
			// The list returned holds the saved SIP_TRANSPORT rows only, not the updated PBX
			// routes.
			saveList.add(asteriskRouteService.save(aux));
		});
		return saveList;
	}
}
