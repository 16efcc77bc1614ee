/*
 * Reads and writes settings through the settings repository, falling back to the key's enum
 * default when no row exists or the stored value is blank. Every typed getter goes through
 * findValueByPropertie and then parses the text, so a stored value that is not a number makes the
 * numeric getters throw NumberFormatException. Writes try an update by key first and insert only
 * when that update reports a count other than one.
 */
package com.obroro.apphost.settings.api.services.impl;

import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.settings.api.repositories.ISettingsRepository;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JSettingsServiceImpl implements ISettingsService {

    private static final Logger log = LoggerFactory.getLogger(JSettingsServiceImpl.class);

    @Autowired
    private ISettingsRepository settintgsRepository;

    @Override
    public JSettings findValueByPropertie(ESettingsKey propertie) {
        log.trace("Buscando valor da propriedade: {}", propertie);
        JSettings found = settintgsRepository.findDataValueByNameProperties(propertie);
        if (found != null && !JStringUtils.isBlank(found.getDataValue())) {
            return found;
        } else {
            return JSettings.withDefaultValue(propertie);
        }
    }

    @Override
    public JSettings commit(JSettings settings) {
        log.trace("Salvando dados no banco: {}", settings);
        return settintgsRepository.save(settings);
    }

    @Override
    public int updateProperties(JSettings settings) {
        log.trace("Atualizando valor da propriedade {} na base de dados", settings.getNameProperties());
        // Changes only the stored value for the key name and returns the repository's affected-row
        // count.
        return settintgsRepository.updateNameProperties(settings.getNameProperties(), settings.getDataValue());
    }

    @Override
    public List<JSettings> findAll() {
        // Yields one entry per enum constant, in declaration order, so keys with no row still
        // appear with their defaults.
        return Stream.of(ESettingsKey.values())
                .map(this::findValueByPropertie)
                .collect(Collectors.toList());
    }

    @Override
    public void updateOrInsert(JSettings settings) {
        // Insert when the update did not touch exactly one row
        if (updateProperties(settings) != 1) {
            commit(settings);
        }
    }

    @Override
    public EPMS getPMS() {
        // EPMS.getEnum receives the stored name or, when nothing is stored, the default NONE name.
        return EPMS.getEnum(findValueByPropertie(ESettingsKey.PMS_ACTIVE).getDataValue());
    }

    @Override
    public String getAppHostHost() {
        return findValueByPropertie(ESettingsKey.APPHOST_HOST).getDataValue();
    }

    @Override
    public int getCMnetDBInterval() {
        return Integer.parseInt(findValueByPropertie(ESettingsKey.CMNET_DB_INTERVAL).getDataValue());
    }

    @Override
    public boolean hasCMNetDBConnection() {
        // Boolean.valueOf gives true only for the text true in any letter case; any other text
        // reads as false.
        return Boolean.valueOf(findValueByPropertie(ESettingsKey.CMNET_CONNECTION_ACTIVE).getDataValue());
    }

    @Override
    public long getCMNetHotelID() {
        return Long.parseLong(findValueByPropertie(ESettingsKey.CMNET_HOTEL_ID).getDataValue());
    }

    @Override
    public String getAppHostUrl() {
        // With default values the scheme is http and the host is localhost.
        return (isAppHostSecure() ? "https://" : "http://") + findValueByPropertie(ESettingsKey.APPHOST_HOST).getDataValue();
    }

    @Override
    public boolean isAppHostSecure() {
        return Boolean.valueOf(findValueByPropertie(ESettingsKey.APPHOST_SECURE).getDataValue());
    }

    @Override
    public String getAdminPassword() {
        return findValueByPropertie(ESettingsKey.ADMIN_PASSWORD).getDataValue();
    }

    @Override
    public int getCmnetTcpPort() {
        return Integer.parseInt(findValueByPropertie(ESettingsKey.CMNET_TCP_PORT).getDataValue());
    }

    @Override
    public String getTypeDataBase() {
        return findValueByPropertie(ESettingsKey.TYPE_DATA_BASE).getDataValue();
    }

    @Override
    public int getDBInterval() {
        // Reads CMNET_DB_INTERVAL, the same key getCMnetDBInterval uses.
        return Integer.parseInt(findValueByPropertie(ESettingsKey.CMNET_DB_INTERVAL).getDataValue());
    }

    @Override
    public int getPSQLDBInterval() {
        return Integer.parseInt(findValueByPropertie(ESettingsKey.PSQL_DB_INTERVAL).getDataValue());
    }

    /**
     * True while a PMS database (ORACLE or PSQL) is chosen.
     */
    @Override
    public boolean hasDBConnection() {
        // The comparison is exact, so any text other than NONE, including a lower-case none,
        // counts as a connection.
        return !"NONE".equals(getTypeDataBase());
    }

}
