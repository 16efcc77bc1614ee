/*
 * Reads and stores whether recordings are cleaned automatically; the setting is kept as the
 * AUTOMATIC_CLEAN_RECORDINGS property in the property repository. cleanOldRecordings checks that
 * setting and, when it is on, starts the deletion of older recordings through the file service.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.dto.JCleanRecordingConfigDTO;
import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;
import com.obroro.apphost.record.repository.IPropertyRepository;
import com.obroro.apphost.record.services.ICleanRecordingService;
import com.obroro.apphost.record.services.IFsFileService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JCleanRecordingServiceImpl implements ICleanRecordingService{
	
	@Autowired
	private IFsFileService fsFileService;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(JCleanRecordingServiceImpl.class);
	
	@Autowired
	private IPropertyRepository propertyRepository;

	@Override
	public JCleanRecordingConfigDTO get() {
		
		LOGGER.info("Getting cleanRecordingConfig configuration");
		
		JCleanRecordingConfigDTO config = new JCleanRecordingConfigDTO();
		
		// Boolean.valueOf gives true only for "true" in any letter case; any other stored value
		// reads as false.
		config.setAutomaticCleanRecording(Boolean.valueOf(this.findById(EProperty.AUTOMATIC_CLEAN_RECORDINGS).getValue()));
		
		if(config.isAutomaticCleanRecording()){
			
        }
		
		return config;
	}
	
	@Override
	public JProperty findById(EProperty property) {
		LOGGER.info("Find propertie by id "+property);
		Optional<JProperty> found = this.propertyRepository.findById(property);
		// An absent property yields its default value in a new JProperty that is not saved.
		if(!found.isPresent()) {
			return new JProperty(property, property.getDefaultValue());
		}
		return found.get();
	}

	@Override
	@Transactional
	public JCleanRecordingConfigDTO save(JCleanRecordingConfigDTO cleanConfig) {
		
		try{
			LOGGER.info("Saving cleanRecordingConfig");
			
			// The flag is written as "true" or "false" under the same id, so get reads back the
			// same value.
			this.propertyRepository.save(new JProperty(EProperty.AUTOMATIC_CLEAN_RECORDINGS, Boolean.toString(cleanConfig.isAutomaticCleanRecording())));
            
            return cleanConfig;
		}catch(Exception ex){
			 // On any failure the error is logged and null is returned instead of the DTO.
			 LOGGER.error("Error setting cleanConfig configuration");
			 LOGGER.error(ex.getLocalizedMessage(), ex);
             return null;
		}		
		 
	}

	@Override
	@Transactional
	public void cleanOldRecordings() {
		LOGGER.info(" *** Ativação de limpeza de disco: "+this.get().isAutomaticCleanRecording()+" ***");
		// Each get call reads the property again. deleteByOlder runs on a new thread, so this
		// method returns at once and the deletion runs outside this transaction.
		if(this.get().isAutomaticCleanRecording()){
			new Thread( () ->  {
				this.fsFileService.deleteByOlder();
			}).start();
		}
	}

}
