/*
 * Declares the settings operations: reading one key, saving, updating, listing every key and
 * upserting, plus typed getters for individual settings.
 */
package com.obroro.apphost.settings.api.services;

import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.settings.api.entities.JSettings;
import com.obroro.apphost.settings.api.enums.ESettingsKey;

import java.util.List;

public interface ISettingsService {

    JSettings findValueByPropertie(ESettingsKey propertie);
    JSettings commit(JSettings settings);
    /**
     * Returns an affected-row count, which updateOrInsert in the implementation compares with 1 to
     * decide whether to insert.
     */
    int updateProperties(JSettings settings);
    List<JSettings> findAll();
    void updateOrInsert(JSettings s);
    
    EPMS getPMS();
    String getAppHostHost();
    int getCMnetDBInterval();
    boolean hasCMNetDBConnection();
    long getCMNetHotelID();

    String getAppHostUrl();

    boolean isAppHostSecure();
    
    String getAdminPassword();
    int getCmnetTcpPort();

    String getTypeDataBase();
    int getDBInterval();
    int getPSQLDBInterval();
    boolean hasDBConnection();
}
