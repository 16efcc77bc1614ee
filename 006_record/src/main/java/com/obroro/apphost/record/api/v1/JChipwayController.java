/*
 * Serves HTTP endpoints for Chipway devices: pushing a configuration to one device, reading its
 * current configuration, and listing the devices JOnceta has collected. Both config endpoints use
 * the same session order: chipwayService.start(ip) opens the device, the apply or read call runs,
 * and chipwayService.stop() runs in finally. Stop therefore also runs when start itself throws.
 * Every failure is logged and returned as a 500 with the exception message in errors.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.dto.JChipwayDTO;
import com.obroro.apphost.record.onceta.JOnceta;
import com.obroro.apphost.record.onceta.JPackageToiqui;
import com.obroro.apphost.record.services.IChipwayService;
import com.obroro.apphost.record.tcp.chipway.JChipwayIpDatabase;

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
@RequestMapping("/api/v1")
public class JChipwayController {

    private final Logger LOGGER = LoggerFactory.getLogger(JChipwayController.class);
    
    @Autowired
    JOnceta onceta; 
    
    @Autowired 
    IChipwayService chipwayService;
       

    @PostMapping("/chipway/config")
    public ResponseEntity<JResponse<String>> configChipway(@Valid @RequestBody JChipwayDTO chipwayDto, BindingResult result) {
        JResponse<String> response = new JResponse<>();

        // Validation errors return 500 before any connection to a device is made.
        if (result.hasErrors()) {
            result.getAllErrors().forEach(error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
            });

            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        LOGGER.info("Configuring Chipway...");
        
		try {

			chipwayService.start(chipwayDto.getIp());
			// Settings are applied only after start has opened the device at the DTO's IP, and the
			// reboot flag is passed through unchanged.
			chipwayService.applySettings(chipwayDto.getDatabase(), chipwayDto.getReboot());
			response.setData("Configurações Realizadas com Sucesso !");
		
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		} finally {
			chipwayService.stop();
		}

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    @GetMapping("/chipway/list")
    public ResponseEntity<JResponse<Set<JPackageToiqui>>> listChipwayDevices() {
        JResponse<Set<JPackageToiqui>> response = new JResponse<>();
        LOGGER.info("Getting Chipway List");
        // The list is fetched first and sendOncetaPacket is called afterwards, so this request
        // does not wait for any reply to that packet before it takes the list.
        response.setData(onceta.getChipwayList());
        onceta.sendOncetaPacket();
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }
    
    @GetMapping("/chipway/config/{ip:.+}")
    public ResponseEntity<JResponse<JChipwayIpDatabase>> getChipwayRouteById(@PathVariable String ip) {
        JResponse<JChipwayIpDatabase> response = new JResponse<>();
        LOGGER.info("Connectiong to Chipway...");
        
        try {

			chipwayService.start(ip);
			response.setData(chipwayService.getCurrentDatabase());
		
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		} finally {
			// Runs on both the success and the error path, including after a failed start.
			chipwayService.stop();
		}
        
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }



}
