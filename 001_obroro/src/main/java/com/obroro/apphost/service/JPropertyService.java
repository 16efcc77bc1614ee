/*
 * Reads configuration values from the property repository and turns them into the URLs and
 * connection settings the integration uses. Every getter goes through findValueByPropertie, which
 * queries the repository on each call, so nothing is cached and a changed value takes effect on
 * the next call. Guest center URLs share one base made of a scheme plus APPHOST_HOST, with the
 * scheme chosen by APPHOST_SECURE. CTI URLs use a plain http base of CTI_HOST and CTI_PORT. Writes
 * go through save or updateOrInsert.
 */
package com.obroro.apphost.service;

import com.obroro.apphost.commons.entity.JIsionParams;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.entity.EPropertyName;
import com.obroro.apphost.entity.JProperty;
import com.obroro.apphost.repository.IPropertyRepository;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPropertyService {
	/**
	 * Path suffixes that the getters below append to the base from getGuestCenterConnectionUrl or
	 * getFluxConnectionUrl.
	 */
	private static final String CDR_URL = "/guestcenter/api/v1/pbx/cdr";
	private static final String APPHOST_CDR_URL = "/cdr/api/v1/cdr_pbx";
	private static final String EXTENSION_URL = "/guestcenter/api/v1/pbx/extension";
	private static final String EXTENSION_CDR_URL = "/cdr/api/v1/extensions";
	private static final String TYPE_PBX = "/guestcenter/api/v1/properties/";
	private static final String LOGIN_URL = "/guestcenter/api/v1/users/login";
	private static final String ADMIN_PASSWORD_URL = "/guestcenter/api/v1/properties/ADMIN_PASSWORD";
	private static final String EXTENSION_URL_FLUX = "/cti/api/v1/extensions";
	private static final String CDR_URL_FLUX = "/cdr/api/v1/cdrs/sessions/lastId";
	private static final String SERVICE_ROOM_EXTEN_URL_FLUX = "/cti/api/v1/room-extension";
	private static final String SERVICE_LCDR_URL = "/cti/api/v1/{id}/cdr";
	private static final String REDIRECT_URL = "/redirect/api/v1";

	private static final Logger log = LoggerFactory.getLogger(JPropertyService.class);


	@Autowired
	private IPropertyRepository repository;

	/**
	 * A missing row and a blank stored value are treated alike: both fall back to
	 * JProperty.withDefaultValue for the same name.
	 */
	public JProperty findValueByPropertie(EPropertyName propertie) {
		log.trace("Buscando valor da propriedade: {}", propertie);
		JProperty found = repository.findValueByName(propertie);
		if (found == null || JStringUtils.isBlank(found.getValue())) {
			return JProperty.withDefaultValue(propertie);
		}
		return found;
	}

	public void save(JProperty property) {
		repository.save(property);
	}

	/**
	 * Tries an update by name first. Any affected-row count other than exactly one, including zero
	 * when no row has that name yet, falls through to save.
	 */
	public void updateOrInsert(JProperty settings) {
		if (repository.updateNameProperties(settings.getName(), settings.getValue()) != 1) {
			repository.save(settings);
		}
	}

	/**
	 * Builds one map entry per EPropertyName constant, keyed by the constant's name, with defaults
	 * filling in unset properties. This costs one repository query per constant.
	 */
	public Map<String, String> getAllProperties() {
		return Stream.of(EPropertyName.values())
				.map(this::findValueByPropertie)
				.collect(Collectors.toMap(p -> p.getName().name(), p -> p.getValue()));
	}

	public String getGuestCenterConnectionUrl() {
		return (this.isSecureConnection() ? "https://" : "http://") + this.getGuestCenterHost();
	}

	/**
	 * Built from the same two properties as getGuestCenterConnectionUrl, so both return the same
	 * string.
	 */
	public String getVoicemailConnectionUrl() {
		return (this.isSecureConnection() ? "https://" : "http://") + this.getGuestCenterHost();
	}

	public String getRedirectConnectionUrl() {
		return this.getGuestCenterConnectionUrl() + REDIRECT_URL;
	}

	public String getFluxConnectionUrl() {

		return "http://" + this.getCtiHost() + ":" + this.getCtiPort();

	}

	public String getGuestCenterCdrUrl() {
		return this.getGuestCenterConnectionUrl() + CDR_URL;
	}

	public String getApphostCdrUrl() {
		return this.getGuestCenterConnectionUrl() + APPHOST_CDR_URL;
	}

	public String getLoginUrl() {
		return this.getGuestCenterConnectionUrl() + LOGIN_URL;
	}

	public String getExtensionUrl() {
		return this.getGuestCenterConnectionUrl() + EXTENSION_URL;
	}
	
	public String getApphostCdrExtensionUrl() {
		return this.getGuestCenterConnectionUrl() + EXTENSION_CDR_URL;
	}

	public String getExtensionsUrlFlux() {
		return this.getFluxConnectionUrl() + EXTENSION_URL_FLUX;
	}

	public String getCdrUrlFlux() {
		return this.getFluxConnectionUrl() + CDR_URL_FLUX;
	}

	public String getServicesRoomExtenUrlFlux() {
		return this.getFluxConnectionUrl() + SERVICE_ROOM_EXTEN_URL_FLUX;
	}

	public String getAdminPasswordUrl() {
		return this.getGuestCenterConnectionUrl() + ADMIN_PASSWORD_URL;
	}

	/**
	 * Example: type "X" yields the base plus "/guestcenter/api/v1/properties/X/type-pbx". The type
	 * is inserted without URL encoding.
	 */
	public String getPropertiesTypePBX(String type) {
		return this.getGuestCenterConnectionUrl() + TYPE_PBX + type + "/type-pbx";
	}

	private String getGuestCenterHost() {
		return this.findValueByPropertie(EPropertyName.APPHOST_HOST).getValue();
	}

	private String getCtiHost() {
		return this.findValueByPropertie(EPropertyName.CTI_HOST).getValue();
	}

	public String getCdrLastDate() {
		return this.findValueByPropertie(EPropertyName.LAST_CDR_DATE).getValue();
	}

	public String getCdrID() {
		return this.findValueByPropertie(EPropertyName.LAST_CDR_ID).getValue();
	}
	/**
	 * Integer.parseInt throws NumberFormatException when the stored or default port is not a
	 * decimal integer, and that exception surfaces from getFluxConnectionUrl and
	 * getPbxConnectionParams.
	 */
	private Integer getCtiPort() {
		return Integer.parseInt(this.findValueByPropertie(EPropertyName.CTI_PORT).getValue());

	}
	private String getCtiUser() {
		return this.findValueByPropertie(EPropertyName.CTI_USER).getValue();

	}

	private String getCtiPassword() {
		return this.findValueByPropertie(EPropertyName.CTI_PASSWORD).getValue();
	}

	private Integer getCtiVoipPort() {
		return Integer.parseInt(this.findValueByPropertie(EPropertyName.CTI_VOIP_MODULE_PORT).getValue());
	}

	/**
	 * Reads five properties with five separate repository queries. The order host, port, user,
	 * password, VoIP port must match the JIsionParams constructor.
	 */
	public JIsionParams getPbxConnectionParams(){
		return new JIsionParams(getCtiHost(), getCtiPort(), getCtiUser(), getCtiPassword(), getCtiVoipPort());
	}

	public EPBXType getTypePBX() {
		return EPBXType.getEnum(this.findValueByPropertie(EPropertyName.PBX_TYPE).getValue());
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case. Anything else, including
	 * null, gives false, and the same holds for the two flags below.
	 */
	public boolean isIntegrationGuestCenter() {
		return Boolean.valueOf(this.findValueByPropertie(EPropertyName.IS_CONNECT_GUESTCENTER).getValue());
	}

	public boolean isIntegrationVoicemail() {
		return Boolean.valueOf(this.findValueByPropertie(EPropertyName.VOICEMAIL).getValue());
	}

	public boolean isSecureConnection() {
		return Boolean.valueOf(this.findValueByPropertie(EPropertyName.APPHOST_SECURE).getValue());
	}

	public String getAdminPassword() {
		return this.findValueByPropertie(EPropertyName.ADMIN_PASSWORD).getValue();
	}

	/**
	 * Adds "/flux" after the CDR path, giving the base plus "/guestcenter/api/v1/pbx/cdr/flux".
	 */
	public String getGuestCenterCdrFluxUrl() {
		return this.getGuestCenterConnectionUrl() + CDR_URL + "/flux";
	}

}
