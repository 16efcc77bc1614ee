/*
 * Contract for saving JProperty records, looking them up by EProperty key, and answering ban
 * checks on tags and users.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JProperty;
import com.obroro.apphost.record.enums.EProperty;
import com.obroro.apphostauthclient.JUser;

import java.util.List;

public interface IPropertyService {
    JProperty save(JProperty property);

    JProperty findByName(EProperty property);

    List<String> findBannedTags();

    boolean isBannedUser(JUser user);
}
