/*
 * Keeps the recording clean-up settings as separate key/value properties and maps them to and from
 * one config object, converting the tolerance between days in the object and milliseconds in
 * storage. Saving writes the properties, then clears and, if enabled, restarts a Quartz trigger
 * for the clean-up job, whose firing reads the settings back through get and calls clean. Clean
 * sorts expired recording sidecar files by call outcome, deletes unanswered ones, and stores
 * answered ones through the file-store service before removing them from disk. Validation and the
 * disk-full hook share the same settings read.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.dto.JCleanRecordingConfigDTO;
import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JFile;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.entity.JMetadata;
import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;
import com.obroro.apphost.record.job.JCleanRecordingJob;
import com.obroro.apphost.record.repository.IPropertyRepository;
import com.obroro.apphost.record.services.ICleanRecordingService;
import com.obroro.apphost.record.services.IFileService;
import com.obroro.apphost.record.services.IFsFileService;
import com.obroro.apphost.record.services.IScheduleService;
import com.obroro.apphost.record.utils.JCronUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JCleanRecordingService implements ICleanRecordingService {

	private static final Logger LOGGER = LoggerFactory.getLogger(JCleanRecordingService.class);

	/**
	 * These three values are the only schedule types that get a custom trigger or pass validation.
	 * The stored type property is compared against them exactly.
	 */
	private static final String DAILY = "daily";

	private static final String WEEKLY = "weekly";

	private static final String MONTHLY = "monthly";

	/**
	 * clean works only on this fixed absolute folder.
	 */
	private static final Path RECORDING_PATH = Paths.get("/var/spool/asterisk/recording");

	@Autowired
	private IScheduleService scheduleService;

	@Autowired
	private IPropertyRepository propertyRepository;
	
	@Autowired
	private IFsFileService fsFileService;
	
	@Autowired
	private IFileService fileService;

	@Override
	public void startBackupSchedule() throws SchedulerException {
		try {
			// This trigger, firing daily at midnight, is used whenever the stored type matches
			// none of the three cases below.
			Set<Trigger> cron = Collections.singleton(
					TriggerBuilder.newTrigger().withSchedule(CronScheduleBuilder.cronSchedule("0 0 0 * * ?")).build());
			JCleanRecordingConfigDTO schedule = this.get();
			String minute = schedule.getMinute();
			String hour = schedule.getHour();
			String day = schedule.getDay();
			String dayOfWeek = schedule.getDayOfWeek();
			switch (schedule.getAutomaticCleanRecordingType()) {
			case DAILY:
				// Integer.valueOf throws an unchecked NumberFormatException on non-numeric stored
				// values. The catch below does not handle it.
				cron = JCronUtil.daily(Integer.valueOf(minute), Integer.valueOf(hour));
				break;
			case WEEKLY:
				cron = JCronUtil.weekly(Integer.valueOf(minute), Integer.valueOf(hour), Integer.valueOf(dayOfWeek));
				break;
			case MONTHLY:
				cron = JCronUtil.monthly(Integer.valueOf(minute), Integer.valueOf(hour), Integer.valueOf(day));
				break;
			default:
				break;
			}
			JobDetail jb = JobBuilder.newJob(JCleanRecordingJob.class).build();
			// The job detail holds no data; the job reloads the settings itself on each run.
			scheduleService.start(jb, cron);
		} catch (SchedulerException ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			throw ex;
		}
	}

	@Override
	public void clearBackupSchedule() throws SchedulerException {
		try {
			scheduleService.clear();
		} catch (SchedulerException ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			throw ex;
		}
	}

	@Override
	public JCleanRecordingConfigDTO get() {
		LOGGER.info("Getting cleanRecordingConfig configuration");

		JCleanRecordingConfigDTO config = new JCleanRecordingConfigDTO();

		// Boolean.valueOf yields false for anything other than "true" (ignoring case), so an odd
		// stored value disables clean-up.
		config.setAutomaticCleanRecording(Boolean.valueOf(findById(EProperty.AUTOMATIC_CLEAN_RECORDINGS).getValue()));

		// When clean-up is disabled, the schedule fields and tolerance are left at the DTO's
		// defaults rather than read.
		if (config.isAutomaticCleanRecording()) {
			
			config.setAutomaticCleanRecordingType(findById(EProperty.AUTOMATIC_CLEAN_RECORDINGS_TYPE).getValue());
			config.setMinute(findById(EProperty.AUTOMATIC_CLEAN_RECORDINGS_MINUTE).getValue());
			config.setHour(findById(EProperty.AUTOMATIC_CLEAN_RECORDINGS_HOUR).getValue());
			config.setDay(findById(EProperty.AUTOMATIC_CLEAN_RECORDINGS_DAY).getValue());
			config.setDayOfWeek(findById(EProperty.AUTOMATIC_CLEAN_RECORDINGS_DAY_OF_WEEK).getValue());
			// The stored value is in milliseconds and long division truncates partial days. For
			// example, 129,600,000 ms (1.5 days) reads back as 1.
			config.setTolerance(Long
					.parseLong(findById(EProperty.AUTOMATIC_CLEAN_RECORDINGS_TOLERANCE).getValue()) / 24 / 60 / 60 / 1000);

		}

		return config;
	}

	@Override
	public JProperty findById(final EProperty propertie) {
		LOGGER.info("Find propertie by id " + propertie);
		Optional<JProperty> found = propertyRepository.findById(propertie);
		if (!found.isPresent()) {
			// A missing row yields an unsaved property holding the enum's default value, so reads
			// never fail on absent configuration.
			return new JProperty(propertie, propertie.getDefaultValue());
		}
		return found.get();
	}

	@Override
	@Transactional
	public JCleanRecordingConfigDTO save(JCleanRecordingConfigDTO cleanConfig) {
		try {
			LOGGER.info("Saving cleanRecordingConfig");

			// Any field left null by the caller is filled from the current settings, so a partial
			// update keeps the stored schedule values. With clean-up currently disabled, get
			// leaves those fields unset and nothing is filled.
			this.fillNullAttributes(cleanConfig, this.get());

			List<JProperty> save = new ArrayList<>();

			// The enabled flag and the tolerance are always written; the schedule fields are
			// written only when non-null.
			save.add(new JProperty(EProperty.AUTOMATIC_CLEAN_RECORDINGS, Boolean.toString(cleanConfig.isAutomaticCleanRecording())));

			if (cleanConfig.getAutomaticCleanRecordingType() != null) {
				save.add(new JProperty(EProperty.AUTOMATIC_CLEAN_RECORDINGS_TYPE, cleanConfig.getAutomaticCleanRecordingType()));
			}
			if (cleanConfig.getMinute() != null) {
				save.add(new JProperty(EProperty.AUTOMATIC_CLEAN_RECORDINGS_MINUTE, cleanConfig.getMinute()));
			}
			if (cleanConfig.getHour() != null) {
				save.add(new JProperty(EProperty.AUTOMATIC_CLEAN_RECORDINGS_HOUR, cleanConfig.getHour()));
			}
			if (cleanConfig.getDay() != null) {
				save.add(new JProperty(EProperty.AUTOMATIC_CLEAN_RECORDINGS_DAY, cleanConfig.getDay()));
			}
			if (cleanConfig.getDayOfWeek() != null) {
				save.add(new JProperty(EProperty.AUTOMATIC_CLEAN_RECORDINGS_DAY_OF_WEEK, cleanConfig.getDayOfWeek()));
			}
			
			save.add(new JProperty(EProperty.AUTOMATIC_CLEAN_RECORDINGS_TOLERANCE, Long.toString(cleanConfig.getTolerance() * 24 * 60 * 60 * 1000L)));

			propertyRepository.saveAll(save);

			// The old trigger is cleared before a new one is started, so a changed schedule
			// replaces the previous one instead of running alongside it.
			this.clearBackupSchedule();
			if (cleanConfig.isAutomaticCleanRecording()) {
				this.startBackupSchedule();
			}

			return cleanConfig;
		} catch (IllegalAccessException | NoSuchFieldException | SchedulerException ex) {
			LOGGER.error("Error setting cleanConfig configuration");
			LOGGER.error(ex.getLocalizedMessage(), ex);
			return null;
		}
	}

	/**
	 * Reflectively copies each declared field of other into current where current's value is null.
	 * Only fields declared on the class itself are visited, not inherited ones. A primitive field
	 * reads as a boxed value that is never null, so it is never overwritten.
	 */
	private void fillNullAttributes(JCleanRecordingConfigDTO current, JCleanRecordingConfigDTO other)
			throws NoSuchFieldException, IllegalAccessException {
		Class<? extends JCleanRecordingConfigDTO> c = other.getClass();
		for (Field otherField : c.getDeclaredFields()) {
			Field field = current.getClass().getDeclaredField(otherField.getName());
			field.setAccessible(true);
			if (field.get(current) == null) {

				field.set(current, field.get(other));
			}
		}
	}

	@Override
	public Map<String, String> verifyCleanRecording(JCleanRecordingConfigDTO configDto) {
		Map<String, String> errors = new HashMap<>();
		if (configDto.isAutomaticCleanRecording()) {
			if (configDto.getAutomaticCleanRecordingType() == null) {
				errors.put("automaticBackupType", "Field required");
			} else {
				switch (configDto.getAutomaticCleanRecordingType()) {
				case DAILY:
					if (configDto.getMinute() == null || configDto.getMinute().isEmpty()) {
						errors.put("minute", "Field required");
					}
					if (configDto.getHour() == null || configDto.getHour().isEmpty()) {
						errors.put("hour", "Field required");
					}
					break;
				case WEEKLY:
					if (configDto.getMinute() == null || configDto.getMinute().isEmpty()) {
						errors.put("minute", "Field required");
					}
					if (configDto.getHour() == null || configDto.getHour().isEmpty()) {
						errors.put("hour", "Field required");
					}
					if (configDto.getDayOfWeek() == null || configDto.getDayOfWeek().isEmpty()) {
						errors.put("dayOfWeek", "Field required");
					}
					break;
				case MONTHLY:
					if (configDto.getMinute() == null || configDto.getMinute().isEmpty()) {
						errors.put("minute", "Field required");
					}
					if (configDto.getHour() == null || configDto.getHour().isEmpty()) {
						errors.put("hour", "Field required");
					}
					if (configDto.getDay() == null || configDto.getDay().isEmpty()) {
						errors.put("day", "Field required");
					}
					break;
				default:
					errors.put("automaticBackupType", "Field Invalid!");
					break;
				}
				// The tolerance check runs for every non-null type, including an invalid one, but
				// is skipped when the type is missing.
				if (configDto.getTolerance() < 15) {
					errors.put("tolerance", "Field cannot be lower than 15");
				}
			}
		}
		return errors;
	}

	/**
	 * Called by the AGI when the disk is nearly full: with automatic clean-up on, deletes the
	 * oldest stored recordings on a thread of its own.
	 */
	@Override
	public void cleanOldRecordings() {
		LOGGER.info(" *** Ativação de limpeza de disco: " + this.get().isAutomaticCleanRecording() + " ***");
		if (this.get().isAutomaticCleanRecording()) {
			// The settings are read twice, once for the log and once here. Deletion runs on a new
			// unmanaged thread, so this returns at once and the caller never sees its failures.
			new Thread(() -> fsFileService.deleteByOlder()).start();
		}
	}

	/**
	 * Handles recordings older than the tolerance: unanswered calls are deleted, answered ones
	 * are stored in Mongo (unless already there) and then removed from the recording folder.
	 */
	@Override
	public void clean(Long tolerance) {
		 LOGGER.info("Verificando pasta {}" , RECORDING_PATH);
		 // A missing or non-directory folder makes the clean a silent no-op.
		 if (RECORDING_PATH.toFile().exists() && Files.isDirectory(RECORDING_PATH)) {
		
			List<File> fileList = fileService.findAllByPathAndExtensions(RECORDING_PATH , new ArrayList<>(Arrays.asList("json")));
		
			// A file is kept only if its last-modified time plus the tolerance is already past.
			// With a 15-day tolerance, a file modified 20 days ago is processed and one from 10
			// days ago is left.
			fileList = fileList.stream().filter(file -> new Date().after( new Date( file.lastModified() + tolerance))).collect(Collectors.toList());
			
			if (fileList!= null && fileList.size() > 0) {
				
				LOGGER.info("Convertendo arquivos JSON para Objeto");
				List<JFile> filesAux = fileService.convertToJFileList(fileList);
				
				LOGGER.info("Filtrando chamadas atendidas");
				List<JFile> files = filesAux.stream().filter(item -> "ANSWER".equals(item.getMetadata().getCdrDisposition())).collect(Collectors.toList());
				
				LOGGER.info("Apagando chamadas não atendidas");
				// Deletion matches every file in the folder sharing the base name, so both the
				// recording and its json sidecar are removed.
				filesAux.stream().filter(item -> !"ANSWER".equals(item.getMetadata().getCdrDisposition())).forEach(file -> {
						String filename = FilenameUtils.removeExtension(file.getFile().getName());
						fileService.findAllByPathAndFilename(RECORDING_PATH, filename).forEach(f -> f.delete() );
				    });
				
				files.forEach(file -> {
						 String filename = file.getFile().getName();
					     String filenameWithNoExtension = FilenameUtils.removeExtension(filename);
					  
					     // Look up by filename or by linkedid; only recordings not yet in Mongo are saved
					     Optional<JFsFile> find = fsFileService.findByFilenameOrMetadataCdrsLinkedid(filenameWithNoExtension, filenameWithNoExtension);
					    
					     if (!find.isPresent()) {
					    	 LOGGER.info("Convertendo arquivo {} para metadata do Mongo", filename);
					    	 // The linkedid is cleared before the metadata is bound into the
					    	 // record that is saved.
					    	 file.getMetadata().setCdrLinkedid(null);
						     JCdr cdr = fileService.bindCdrAsteriskToCdr(file.getMetadata());
						     List<JCdr> list = new ArrayList<>(Arrays.asList(cdr));
						     
						     try {
						    	 fsFileService.save(file.getFile(), new JMetadata(list));
						     } catch (IOException ex) {
						    	 LOGGER.error(ex.getLocalizedMessage(), ex);
						    	 // This return leaves only the current lambda call, so a failed
						    	 // save keeps that recording's files on disk while the remaining
						    	 // files are still processed.
						    	 return;
						     }
					     }
					     
					     // Local files are removed whether the recording was just saved or was
					     // already found stored.
					     fileService.findAllByPathAndFilename(RECORDING_PATH, filenameWithNoExtension).forEach(f -> f.delete() );
				    });
			
			}else {
				LOGGER.info("Nenhum arquivos de gravação encontrado");
			}
		 }
	}

}
