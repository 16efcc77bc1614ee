/*
 * Exposes service health and change notification over HTTP: a status snapshot carrying build
 * metadata, a poll asking whether the route service reports an update, and a server-sent-events
 * stream whose emitters the route service holds until each one ends.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.record.services.IAsteriskRouteService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/api/v1")
public class JStatusController {

    @Autowired
    private IAsteriskRouteService asteriskRouteService;

    /**
     * Both values come from configuration properties. No default is given, so a missing key stops
     * the bean from being created.
     */
    @Value("${project.version}")
    private String version;

    @Value("${build.number}")
    private String build;

    @GetMapping("/status")
    public ResponseEntity uploadCertificate(){
        Map<String, String> map = new HashMap<>();
        map.put("status", "ok");
        // Date.toString renders the server's local time zone in its fixed text form, not ISO-8601.
        map.put("dateTime", new Date().toString());
        map.put("version", version);
        map.put("build", build);
        return new ResponseEntity(map, HttpStatus.OK);
    }

    @GetMapping("/has-update")
    public ResponseEntity<Boolean> hasUpdate(){
        boolean result = this.asteriskRouteService.hasUpdate();
        return new ResponseEntity(result, HttpStatus.OK);
    }

    @GetMapping("/sse")
    public SseEmitter addEmitter(){
        // The no-argument constructor leaves the timeout to the servlet container's async default.
        SseEmitter emitter = new SseEmitter();
        this.asteriskRouteService.addEmitter(emitter);
        // Completion and timeout both unregister the emitter, so the service stops holding streams
        // that have already closed.
        emitter.onCompletion(() -> asteriskRouteService.removeEmitter(emitter));
        emitter.onTimeout(() -> asteriskRouteService.removeEmitter(emitter));
        return emitter;
    }
}
