/*
 * Reads and writes the application's named settings, each keyed by an EPropertyName constant, and
 * turns their stored text into typed values. Every getter goes through readByName, which runs one
 * query by name and falls back to a default JProperty when no row matches. Writes go through save,
 * which looks the name up first to choose between create and update. The path getters also create
 * the sound directories on disk when they are absent.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JIsionParams;
import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.commons.util.JLoggerUtil;
import com.obroro.apphost.commons.util.JPasswordUtils;
import com.obroro.apphost.database.criteria.APropertyCriteria;
import com.obroro.apphost.database.dao.JPropertyDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JPropertyService extends ABaseService<JProperty> {
	
	public JPropertyService() {
		super(new JPropertyDAO());
	}
	
	/**
	 * Builds the CTI parameters from five separate lookups; both port values must hold integer
	 * text or Integer.parseInt throws NumberFormatException.
	 */
	public JIsionParams getCTIParams() {
		
		String port = readByName(EPropertyName.CTI_PORT).getValue();
		String host = readByName(EPropertyName.CTI_HOST).getValue();
		String password = readByName(EPropertyName.CTI_PASSWORD).getValue();
		String user = readByName(EPropertyName.CTI_USER).getValue();
		
		String voipPort = readByName(EPropertyName.CTI_VOIP_MODULE_PORT).getValue();
		
		JIsionParams params = new JIsionParams(host, Integer.parseInt(port), user, password, Integer.parseInt(voipPort));
		
		return params;
	}
	
	/**
	 * Upserts by name: a null setting is ignored, otherwise the stored row's id is copied onto the
	 * argument so update replaces that row instead of inserting a second one with the same name.
	 */
	public void save(JProperty setting) {
		
		if (setting != null) {
			
			JProperty dbProperty = readByName(setting.getName());
			
			// não existe ainda no banco
			if (dbProperty.getId() == null) {
				create(setting);
			} else {
				setting.setId(dbProperty.getId());
				update(setting);
			}
		}
	}
	
	/**
	 * Yields one entry per EPropertyName constant, stored or default, at the cost of one query per
	 * constant.
	 */
	@Override
	public List<JProperty> readAll() {
		return Stream.of(EPropertyName.values())
				.map(p -> readByName(p))
				.collect(Collectors.toList());
	}
	
	public JLoggerUtil.LogLevel getLogLevel() {
		String level = readByName(EPropertyName.LOG_LEVEL).getValue();
		return JLoggerUtil.LogLevel.getEnum(level);
	}
	
	/**
	 * If several rows match, any one of them is taken; the default object is built on every call,
	 * even when a row is found, because orElse evaluates its argument eagerly.
	 */
	public JProperty readByName(EPropertyName name) {
		JCriteria criteria = JCriteria.of(APropertyCriteria.NAME_EQ, name);
		return readByCriteria(criteria).stream()
				.findAny()
				.orElse(JProperty.withDefaultValue(name));
	}
	
	public EPBXType getPBXType() {
		return EPBXType.getEnum(readByName(EPropertyName.PBX_TYPE).getValue());
	}
	
	public boolean hasPBX() {
		return getPBXType() != EPBXType.NONE;
	}
	
	/**
	 * Creates the language folder and any missing parents so callers can write into it at once;
	 * for example, a root of /snd and abbreviation ab yields /snd/ab.
	 */
	public Path getAsteriskSoundsDir(ELanguage language) throws IOException {
		
		String asteriskSounds = readByName(EPropertyName.ASTERISK_SOUNDS_DIR).getValue();
		
		Path path = Paths.get(asteriskSounds, language.getAsteriskAbbr());
		
		if (!Files.exists(path)) {
			return Files.createDirectories(path);
		}
		
		return path;
	}
	
	public Path getHotelUraDir(ELanguage language) throws IOException {
		
		Path asteriskSoundsDir = getAsteriskSoundsDir(language);
		
		Path path = asteriskSoundsDir.resolve("ura_hotelaria");
		
		if (!Files.exists(path)) {
			return Files.createDirectories(path);
		}
		
		return path;
	}
	
	/**
	 * Only NONE is rejected; any other constant gives <language
	 * dir>/default/ura_hotelaria/<constant name in lower case>, and this last part is neither
	 * checked nor created.
	 */
	public Path getDefaultHotelUraDir(ELanguage language, EPMS pms) throws IOException {
		
		if (pms == EPMS.NONE) {
			throw new RuntimeException("PMS " + pms + " não suportado");
		}
		
		return getAsteriskSoundsDir(language)
				.resolve("default/ura_hotelaria")
				.resolve(pms.name().toLowerCase());
	}
	
	/**
	 * valueOf needs the stored text to match a constant name exactly, case included, or it throws
	 * IllegalArgumentException; getPMS below works the same way.
	 */
	public ELanguage getSystemLanguage() {
		String lang = readByName(EPropertyName.SYSTEM_LANGUAGE).getValue();
		return ELanguage.valueOf(lang);
	}
	
	public EPMS getPMS() {
		return EPMS.valueOf(readByName(EPropertyName.PMS).getValue());
	}

	public String getPMSSessionID() {
		return readByName(EPropertyName.PMS_SESSION_ID).getValue();
	}
	
	public String getPBXSessionID() {
		return readByName(EPropertyName.PBX_SESSION_ID).getValue();
	}
	
	public String getTodoSessionID() {
		return readByName(EPropertyName.TODO_SESSION_ID).getValue();
	}
	
	/**
	 * Boolean.valueOf gives true only for the text true in any letter case, and anything else,
	 * null included, reads as false; the other boolean getters follow this rule.
	 */
	public boolean pmsIsConnectedIntoIntegrator() {
		return Boolean.valueOf(readByName(EPropertyName.PMS_IS_CONNECTED_INTO_INTEGRATOR).getValue());
	}
	
	public boolean sayDateTimeOnAlarmWakeUp() {
		return Boolean.valueOf(readByName(EPropertyName.SAY_DATE_TIME_ON_ALARM_WAKEUP).getValue());
	}
	
	public boolean isAsteriskEnabled() {
		return Boolean.valueOf(readByName(EPropertyName.ASTERISK_ENABLED).getValue());
	}
	
	public String getBaseNumber() {
		return readByName(EPropertyName.BASE_NUMBER).getValue();
	}
	
	/**
	 * A comma is turned into a dot before parsing, so 0,35 becomes 0.35; the three cost getters
	 * below do the same.
	 */
	public float getLocalCallCost() {
		return Float.parseFloat(readByName(EPropertyName.LOCAL_CALL_COST)
				.getValue()
				.replace(",", "."));
	}
	
	public float getDDDCallCost() {
		return Float.parseFloat(readByName(EPropertyName.DDD_CALL_COST)
				.getValue()
				.replace(",", "."));
	}
	
	public float getCellPhoneCallCost() {
		return Float.parseFloat(readByName(EPropertyName.CELLPHONE_CALL_COST)
				.getValue()
				.replace(",", "."));
	}
	
	public float getInternationalCallCost() {
		return Float.parseFloat(readByName(EPropertyName.INTERNATIONAL_CALL_COST)
				.getValue()
				.replace(",", "."));
	}
	
	public Integer getIsionVersion() {
		return Integer.parseInt(readByName(EPropertyName.CTI_VERSION).getValue());
	}

	public String getAdminPassword() {
		return readByName(EPropertyName.ADMIN_PASSWORD).getValue();
	}

	/**
	 * Only the hash is stored, so getAdminPassword afterwards returns that hash, not the plain
	 * text given here.
	 */
	public void setAdminPassword(String plainPassword) {
		save(JProperty.of(EPropertyName.ADMIN_PASSWORD, JPasswordUtils.hashPassword(plainPassword)));
	}

	public String getRecoveryEmail() {
		return readByName(EPropertyName.PASSWORD_RECOVERY_EMAIL).getValue();
	}

	public String getSMTPHost() {
		return readByName(EPropertyName.SMTP_HOST).getValue();
	}

	public Integer getSMTPPort() {
		return Integer.parseInt(readByName(EPropertyName.SMTP_PORT).getValue());
	}

	public String getSMTPUsername() {
		return readByName(EPropertyName.SMTP_USERNAME).getValue();
	}

	public String getSMTPPassword() {
		return readByName(EPropertyName.SMTP_PASSWORD).getValue();
	}
	
	public boolean isApacheSecure() {
		return Boolean.valueOf(readByName(EPropertyName.APACHE_SECURE).getValue());
	}
	
	public int getSIPPort() {
		return Integer.parseInt(readByName(EPropertyName.CTI_VOIP_MODULE_PORT).getValue());
	}
	
	/**
	 * String.valueOf turns a null value into the text null.
	 */
	public String getSettingsDisplayName() {
		return String.valueOf(readByName(EPropertyName.SETTINGS_DISPLAY_NAME).getValue());
	}
	
	/**
	 * Keys are the enum constant names; Collectors.toMap throws NullPointerException if any value
	 * is null.
	 */
	public Map<String, String> readAllAsMap() {
		return readAll().stream().collect(Collectors.toMap(p -> p.getName().name(), p -> p.getValue()));
	}
	
	public boolean hasTodo() {
		return readByName(EPropertyName.HAS_TODO).getValue().equals("TODO");
	}
	
	public boolean isActivedBufferPms() {
		return Boolean.valueOf(readByName(EPropertyName.PMS_BUFFER_ENABLED).getValue());
	}
	
	public boolean isActivedBufferPbx() {
		return Boolean.valueOf(readByName(EPropertyName.PBX_BUFFER_ENABLED).getValue());
	}
	
	public boolean isActivedBufferTodo() {
		return Boolean.valueOf(readByName(EPropertyName.TODO_BUFFER_ENABLED).getValue());
	}
	
}
