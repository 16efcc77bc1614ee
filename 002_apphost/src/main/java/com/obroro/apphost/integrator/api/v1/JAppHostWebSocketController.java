/*
 * REST endpoints under /api/v1/apphost-events report, open, close and restart the app host web
 * socket connection by delegating to JAppHostClientService. Every reply is wrapped in a JResponse,
 * and only the status call fills its data.
 */
package com.obroro.apphost.integrator.api.v1;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.ws.JAppHostClientService;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/apphost-events")
public class JAppHostWebSocketController {
    private static final Logger log = LoggerFactory.getLogger(JAppHostWebSocketController.class);

    @Autowired
    private JAppHostClientService ws;

    /**
     * The data holds two fields, for example {"apphostHost": <host>, "isConnected": true}, and a
     * new ObjectMapper is built for each call.
     */
    @GetMapping
    public ResponseEntity<JResponse<ObjectNode>> getWebSocketConnectionStatus(){
    	
    	ObjectMapper mapper = new ObjectMapper();
        ObjectNode obj = mapper.createObjectNode();

        obj.put("apphostHost", ws.getAppHostHost());
        obj.put("isConnected", ws.isConnected());

        JResponse<ObjectNode> res = new JResponse<>();

        res.setData(obj);
        
        return ResponseEntity.ok(res);
    }
    
    /**
     * Replies 200 with an empty JResponse once disconnect returns.
     */
    @DeleteMapping
    public ResponseEntity<JResponse<?>> stopConnection() {  
    	ws.disconnect();    	
    	return ResponseEntity.ok( new JResponse<>());
    }
    
    /**
     * Exceptions from connect propagate to Spring, so a failed connect does not return 200.
     */
    @PostMapping
    public ResponseEntity<JResponse<?>> startConnection() throws InterruptedException, ExecutionException {    	
    	ws.connect();    	
    	return  ResponseEntity.ok( new JResponse<>());
    }
    
    /**
     * Disconnects only when a connection is open, then always connects. The handler methods are
     * called directly, so stopConnection's reply is discarded and only startConnection's reply is
     * returned.
     */
    @GetMapping("/restart")
    public ResponseEntity<JResponse<?>> restartConnection() throws InterruptedException, ExecutionException{
    	
    	if(ws.isConnected())
    		stopConnection();
    	
    	return  startConnection();
    }
  
}
