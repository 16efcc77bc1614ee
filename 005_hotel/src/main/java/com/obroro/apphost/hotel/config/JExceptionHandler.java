/*
 * Turns a failed request into an HTTP 500 reply whose JResponse body holds the exception message,
 * after recording the failure in the integration log, on standard error and in log4j.
 */
package com.obroro.apphost.hotel.config;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.hotel.service.JResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.WebRequest;

public class JExceptionHandler {

	private Logger log = Logger.getLogger( JExceptionHandler.class );
	
	@Autowired
	private JIntegrationLogService integrationLogService;
	
    public ResponseEntity<JResponse> catchException(Exception exception, WebRequest request){
    	JResponse response = new JResponse(exception.getMessage());
    	// getDescription(false) gives the request URI without client details, e.g.
    	// "uri=/hotel/rooms"; the empty third argument leaves that field blank.
    	integrationLogService.error(request.getDescription(false), exception.getMessage(), "", EIntegrationLog.PROTOCOL);
    	exception.printStackTrace();
    	log.error(exception, exception);
    	return new ResponseEntity<JResponse>(response, HttpStatus.INTERNAL_SERVER_ERROR);
    }
	
	
}
