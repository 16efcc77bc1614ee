/*
 * Read-only REST endpoints under /api/v1/rooms return the current rooms, the old rooms and the
 * in-checkin room transfers straight from JIntegrationDBService. Each one replies 200 with the
 * plain list.
 */
package com.obroro.apphost.integrator.api.v1;

import com.obroro.apphost.pms.cmnet.db.EUhExchangeCriteria;
import com.obroro.apphost.pms.cmnet.db.JIntegrationDBService;
import com.obroro.apphost.pms.cmnet.db.JRoom;
import com.obroro.apphost.pms.cmnet.db.JUHExchange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/rooms")
public class JRoomController {
    private static final Logger log = LoggerFactory.getLogger(JAppHostWebSocketController.class);

    @Autowired
    private JIntegrationDBService service;

    @GetMapping
    public ResponseEntity<List<JRoom>> getWebSocketConnectionStatus(){
        return ResponseEntity.ok(service.getRooms());
    }

    @GetMapping("/old")
    public ResponseEntity<List<JRoom>> getOldRooms(){
        return ResponseEntity.ok(service.getOldRooms());
    }

    /**
     * roomOld and roomNew are taken from request parameters. Both are always put in the criteria
     * map, with a null value when a parameter is absent, and readInCheckinTransfers decides how
     * null criteria are treated.
     */
    @GetMapping("/transfers")
    public ResponseEntity<List<JUHExchange>> gettransfers(String roomOld, String roomNew){
        Map<EUhExchangeCriteria, Object> criteria = new HashMap<>();
        criteria.put(EUhExchangeCriteria.ROOM_NEW_EQ, roomNew);
        criteria.put(EUhExchangeCriteria.ROOM_OLD_EQ, roomOld);
        return ResponseEntity.ok(service.readInCheckinTransfers(criteria));
    }
}
