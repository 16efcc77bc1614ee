/*
 * Stores one setting posted as JSON under /api/v1/settings. The body is validated and mapped to a
 * JSettings whose key comes from ESettingsKey.getEnum, then it is first offered to
 * updateProperties. Only when that call does not return 1 is the setting committed as a new one.
 * Both paths echo the setting back in a JResponse with status 200, and validation errors give 400
 * with their messages.
 */
package com.obroro.apphost.integrator.api.v1;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.settings.api.dtos.JSettingsDto;
import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/settings")
public class JSettingsController  {

    private static final Logger log = LoggerFactory.getLogger(JSettingsController.class);

    @Autowired
    private ISettingsService settingsService;


    @PostMapping
    public ResponseEntity<JResponse<JSettingsDto>> addPropertyAndValue(@Valid @RequestBody JSettingsDto settingsDto, BindingResult result) throws NoSuchAlgorithmException , IOException {
        // The whole DTO, value included, is written to the info log before validation.
        log.info("Cadastro propertie: {}", settingsDto.toString());

        JResponse<JSettingsDto> response = new JResponse<>();

        // Each failed constraint adds its default message to the response errors, and nothing is
        // stored.
        if (result.hasErrors()) {
            result.getAllErrors().forEach(error -> response.getErrors().add(error.getDefaultMessage()));
            return ResponseEntity.badRequest().body(response);
        }

        JSettings settings =  convertDtoToSettings(settingsDto);

        // A result of 1 is taken to mean the setting already existed and was updated; 0 or any
        // other value falls through to commit. The update works on its own converted copy, not on
        // settings.
        if(validateDataExists(settingsDto) == 1) {

            response.setData(convertJSettingsDto(settings));

            return ResponseEntity.ok(response);

        } else {

            // Only this branch passes settings itself to the service, so any id the service sets
            // on it can appear in the response. The update branch replies with an object whose id
            // was never set here.
            settingsService.commit(settings);

            response.setData(convertJSettingsDto(settings));

            return ResponseEntity.ok(response);
        }
    }

    /**
     * Performs the update itself and returns updateProperties' result, so calling it twice in one
     * request would update twice.
     */
    private int validateDataExists(JSettingsDto settingsDto) {
        return settingsService.updateProperties(convertDtoToSettings(settingsDto));
    }

    private JSettings convertDtoToSettings(JSettingsDto settingsDto){
        JSettings settings = new JSettings();
        settings.setNameProperties(ESettingsKey.getEnum(settingsDto.getName_properties()));
        settings.setDataValue(settingsDto.getData_values());
        return settings;
    }

    private JSettingsDto convertJSettingsDto(JSettings settings){
        JSettingsDto settingsDto = new JSettingsDto();
        settingsDto.setId(settings.getId());
        // The key is returned as the enum constant's name.
        settingsDto.setName_properties(settings.getNameProperties().name());
        settingsDto.setData_values(settings.getDataValue());

        return settingsDto;
    }

}
