package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;
import com.obroro.apphostauthclient.ERole;
import com.obroro.apphostauthclient.JUser;

import java.util.List;
import java.util.Optional;

public interface IPropertyService {
    Optional<JProperty> findById(String id);

    JProperty save(JProperty property);

    boolean isAsteriskEnabled();

    /**
     * Returns the entity directly rather than an Optional, unlike findById.
     */
    JProperty findByName(EProperty property);

    List<ERole> getBannedRoles();

    boolean isBannedUser(JUser user);
}
