/*
 * Serves REST endpoints under /api/v1/converte that list discovered Converte devices and read or
 * write a device's database settings. Each read or write opens a session on the Converte service
 * with start(ip), does its work, and calls stop() in a finally block, so start, work and stop
 * happen within one request. The device list is read from the onceta component's current set, and
 * each listing then sends a new onceta packet so that later calls can see a refreshed list.
 * Failures are logged and returned as error messages in JResponse with status 500.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JConverteDto;
import com.obroro.apphost.record.onceta.JOnceta;
import com.obroro.apphost.record.onceta.JPackageToiqui;
import com.obroro.apphost.record.services.IConverteService;
import com.obroro.apphost.record.tcp.converte.JConverteIpDatabase;

import java.util.Set;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1")
public class JConverteController {

    private final Logger LOGGER = LoggerFactory.getLogger(JConverteController.class);

    @Autowired
    JOnceta onceta;
    @Autowired
    IConverteService converteService;

    // Aplica as configurações selecionadas
    @PostMapping(value = "/converte/config")
    public ResponseEntity<JResponse<String>> configConverte(@Valid @RequestBody JConverteDto converteDto, BindingResult result) {

        JResponse<String> response = new JResponse<>();

        // Validation errors are logged and returned with status 500 before any connection to the
        // device is opened.
        if (result.hasErrors()) {
            result.getAllErrors().forEach(error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
            });
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        LOGGER.info("Configuring Converte...");
        try {
            // start must run before applySettings, because the settings go to the device opened by
            // this call. The reboot flag is passed along unchanged.
            this.converteService.start(converteDto.getIp());
            this.converteService.applySettings(converteDto.getDatabase(), converteDto.getReboot());
            response.setData("Configurações Realizadas com Sucesso !");
        } catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getLocalizedMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        } finally {
            // stop runs on success and on failure, including when start itself threw.
            this.converteService.stop();
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // lista os Converte encontrados
    @GetMapping(value = "/converte/list")
    public ResponseEntity<JResponse<Set<JPackageToiqui>>> listConverteDevices() {

        JResponse<Set<JPackageToiqui>> response = new JResponse<>();
        LOGGER.info("Getting Converte List");
        // The set is returned as it stands now. The packet sent next cannot affect this reply,
        // only later ones.
        response.setData(onceta.getConverteList());

        // coloca para recarregar a lista
        onceta.sendOncetaPacket();

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    // obtem dados do database
    @GetMapping(value = "/converte/config/{ip:.+}")
    public ResponseEntity<JResponse<JConverteIpDatabase>> getConverteRouteById(@PathVariable String ip) {
        JResponse<JConverteIpDatabase> response = new JResponse<>();
        LOGGER.info("Connectiong to Converte...");
        try {
            this.converteService.start(ip);
            // This reads the database of the device opened by start; the finally block then closes
            // the session.
            response.setData(this.converteService.getCurrentDatabase());
        } catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            response.getErrors().add(ex.getLocalizedMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        } finally {
            this.converteService.stop();
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }
}
